/*
 * Drives the editor end to end: notes are seeded or made from the list's button, a share intent or
 * an id extra, text is set in the editor and the activity is paused, stopped or closed from its
 * menu, then the tests read the index and vault preferences and the list rows. Together they pin
 * down when the editor writes, which id and seconds it uses, how the title kept in the index
 * differs from the full text in the vault, and what delete and close leave behind.
 */
package com.draderel.notes;

import android.content.Context;
import android.content.Intent;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.text.DateFormat;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class EditorTest extends AppTestBase {

    @Test
    public void newNoteShowsAsNewestRowWithItsDate() {
        seed("0;;1500000000;Old note");
        ActivityController<MainActivity> main = startMain();
        main.get().findViewById(R.id.fab).performClick();
        // main is paused before the editor opens, as when the editor covers it, so the later
        // resume in typeAndLeave reloads the list.
        main.pause();
        ActivityController<EditActivity> edit = openNext(main.get());
        typeAndLeave(edit, "Buy milk", main);

        assertEquals(2, list(main.get()).getCount());
        // Takes the text after the last separator, the entry just appended, and splits it into at
        // most ten fields so field 3 holds the saved seconds.
        String[] entry = index().substring(index().lastIndexOf("^!") + 2).split(";", 10);
        long seconds = Long.parseLong(entry[3]);
        // The save time is checked in whole seconds and must be within a minute of now.
        assertTrue(Math.abs(System.currentTimeMillis() / 1000 - seconds) < 60);
        // The row's date is expected in the default locale's medium date-time format of those
        // seconds, so the same formatter builds the expected string.
        String date = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM).format(new Date(seconds * 1000));
        assertEquals("Buy milk", row(main.get(), 0)[0]);
        assertEquals(date, row(main.get(), 0)[1]);
        assertEquals("Old note", row(main.get(), 1)[0]);
    }

    @Test
    public void newNoteFromAFolderIsSavedThereWithAToast() {
        ActivityController<MainActivity> main = startMain();
        // Opening the Work folder first makes the new note take that folder.
        main.get().showFolder("Work");
        main.get().findViewById(R.id.fab).performClick();
        ActivityController<EditActivity> edit = openNext(main.get());
        typeAndLeave(edit, "  Call Bob  ", main);

        // Splitting the whole index on ; gives the seconds at position 3 because this is the only
        // entry; the text is saved trimmed, here from "  Call Bob  " to "Call Bob".
        assertEquals("^!0;Work;#00ffffff;" + index().split(";")[3] + ";;;;;;Call Bob", index());
        assertEquals("Call Bob", vault("0"));
        // lastIndex moves from 0 to 1 once id 0 is used.
        assertEquals(1, prefs("index").getInt("lastIndex", 0));
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        assertEquals("Call Bob", row(main.get(), 0)[0]);
    }

    @Test
    public void tappingARowOpensItsTextAndSavesTheChangeInPlace() {
        seed("0;;1500000000;First", "1;;1500000001;Second");
        ActivityController<MainActivity> main = startMain();
        ListView list = list(main.get());
        // Position 1 is the older note, First, because rows run newest first.
        list.performItemClick(null, 1, 0);
        ActivityController<EditActivity> edit = openNext(main.get());
        assertEquals("First", editor(edit.get()).getText().toString());
        typeAndLeave(edit, "First, changed", main);

        // The leading separator makes entries[0] empty, so two notes give length 3.
        String[] entries = index().split("\\^!", -1);
        assertEquals(3, entries.length);
        // The edited entry keeps its place and id; only its seconds, left out of the prefix and
        // suffix checks, may change, while the other entry stays exactly as seeded.
        assertTrue(entries[1].startsWith("0;;#00ffffff;"));
        assertTrue(entries[1].endsWith(";;;;;;First, changed"));
        assertEquals("1;;#00ffffff;1500000001;;;;;;Second", entries[2]);
        assertEquals("First, changed", vault("0"));
        // The fresh save time makes the edited note the newest, so it moves to row 0.
        assertEquals("First, changed", row(main.get(), 0)[0]);
    }

    @Test
    public void sharedTextBecomesANoteInMyNotes() {
        // A preset lastIndex of 5 shows that the shared note takes it as its id.
        prefs("index").edit().putInt("lastIndex", 5).commit();
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "From the web");
        ActivityController<EditActivity> edit = startEditor(send);
        assertEquals("From the web", editor(edit.get()).getText().toString());
        // Pause alone is enough to save; no stop or destroy is needed.
        edit.pause();

        assertEquals("From the web", vault("5"));
        assertTrue(index().startsWith("^!5;;#00ffffff;"));
        assertEquals("From the web", row(startMain().get(), 0)[0]);
    }

    @Test
    public void shareSendsAChooserWithTheText() {
        seed("0;;1500000000;Shared body");
        EditActivity edit = startEditor(new Intent().putExtra("id", "0")).get();
        shadowOf(edit).clickMenuItem(R.id.action_share);

        Intent chooser = shadowOf(edit).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The SEND intent travels inside the chooser as its EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals("Shared body", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void deleteSendsToTrashThenForGoodWithoutSavingTheEdit() {
        seed("0;;1500000000;Doomed");
        ActivityController<EditActivity> edit = startEditor(new Intent().putExtra("id", "0"));
        editor(edit.get()).setText("Edited before delete");
        // Delete finishes the editor at once, and the typed change is dropped rather than saved
        // when it then pauses.
        shadowOf(edit.get()).clickMenuItem(R.id.action_delete);
        assertTrue(edit.get().isFinishing());
        edit.pause().stop().destroy();
        // The first delete only moves the note to the folder named by a single space, the trash,
        // keeping its seconds and text.
        assertEquals("^!0; ;#00ffffff;1500000000;;;;;;Doomed", index());
        assertEquals("Doomed", vault("0"));

        // With the folder extra set to the trash, delete removes the note for good: the index
        // keeps only the separator and the vault entry is gone.
        edit = startEditor(new Intent().putExtra("id", "0").putExtra("folder", " "));
        shadowOf(edit.get()).clickMenuItem(R.id.action_delete);
        edit.pause().stop().destroy();
        assertEquals("^!", index());
        assertNull(vault("0"));
    }

    @Test
    public void closeDropsTheEdit() {
        seed("0;;1500000000;Keep me");
        ActivityController<EditActivity> edit = startEditor(new Intent().putExtra("id", "0"));
        editor(edit.get()).setText("Throw me away");
        // Close finishes without saving, so index and vault keep the seeded text.
        shadowOf(edit.get()).clickMenuItem(R.id.action_close);
        assertTrue(edit.get().isFinishing());
        edit.pause().stop().destroy();
        assertEquals("^!0;;#00ffffff;1500000000;;;;;;Keep me", index());
        assertEquals("Keep me", vault("0"));
    }

    @Test
    public void saveAppendsThenReplacesAndCutsTheTitleAt200() {
        seed("0;;1500000000;Old");
        // An intent with no id opens a new note, which takes id 1 from the seeded lastIndex.
        ActivityController<EditActivity> edit = startEditor(new Intent());
        editor(edit.get()).setText("x".repeat(250));
        edit.pause();
        String[] entries = index().split("\\^!", -1);
        assertEquals(3, entries.length);
        // Field 9 of the appended entry holds only the first 200 characters, while the vault keeps
        // all 250.
        assertEquals("x".repeat(200), entries[2].split(";", 10)[9]);
        assertEquals(250, vault("1").length());

        // After resume the same editor saves again into id 1, replacing the entry in place rather
        // than appending, so the count stays 3.
        edit.resume();
        editor(edit.get()).setText("Short");
        edit.pause();
        entries = index().split("\\^!", -1);
        assertEquals(3, entries.length);
        assertEquals("1", entries[2].split(";", 10)[0]);
        assertEquals("Short", entries[2].split(";", 10)[9]);
    }

    @Test
    public void separatorAndSemicolonsStayInsideTheTitle() {
        ActivityController<EditActivity> edit = startEditor(new Intent());
        // The text holds both the entry separator and the field separator.
        editor(edit.get()).setText("a;b^!c");
        edit.pause();
        // The title gets a space between ^ and ! so it cannot start a new entry, and its
        // semicolons stay because field 9 is the last of a ten-way split; the vault keeps the raw
        // text.
        assertEquals("a;b^ !c", index().split("\\^!", -1)[1].split(";", 10)[9]);
        assertEquals("a;b^!c", vault("0"));
        assertEquals("a;b^ !c", row(startMain().get(), 0)[0]);
    }

    @Test
    public void untouchedNoteKeepsItsTimestampAndBlankTextWritesNothing() {
        seed("0;;1500000000;Same");
        // Opening and leaving without a change must not rewrite the entry, so its seconds stay
        // 1500000000.
        startEditor(new Intent().putExtra("id", "0")).pause().stop().destroy();
        assertEquals("^!0;;#00ffffff;1500000000;;;;;;Same", index());

        ActivityController<EditActivity> edit = startEditor(new Intent());
        // Text of only whitespace trims to nothing, so no id 1 is stored and no Saved toast shows.
        editor(edit.get()).setText("   \n ");
        edit.pause().stop().destroy();
        assertEquals("^!0;;#00ffffff;1500000000;;;;;;Same", index());
        assertNull(vault("1"));
        assertFalse("Saved".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void keyboardShowsOnAnEmptyNoteAndHidesWhenTheListResumes() {
        ActivityController<MainActivity> main = startMain();
        main.get().findViewById(R.id.fab).performClick();
        main.pause();
        ActivityController<EditActivity> edit = openNext(main.get());
        InputMethodManager imm = (InputMethodManager) edit.get().getSystemService(Context.INPUT_METHOD_SERVICE);
        // An empty new note brings up the soft keyboard when it opens.
        assertTrue(shadowOf(imm).isSoftInputVisible());

        edit.get().onBackPressed();
        edit.pause().stop().destroy();
        // Resuming the list hides the keyboard again.
        main.resume();
        assertFalse(shadowOf(imm).isSoftInputVisible());
    }
}
