/*
 * Covers the main list and its drawer: which notes a folder shows and in what order, the
 * long-press menu on a row, the button in the trash, the Rate item, back handling and recreation.
 * Each test seeds notes and folders, starts MainActivity, acts through the drawer, a row's
 * listener or a dialog, then checks rows, drawer items and the stored index and vault. A note's
 * folder field decides where it shows: empty for My notes, a single space for the trash, otherwise
 * a folder name.
 */
package com.draderel.notes;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.Menu;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainListTest extends AppTestBase {

    /** Long-presses row pos and returns the items its dialog offers. */
    static List<String> longPress(MainActivity main, int pos) {
        ListView list = list(main);
        // The listener is called directly with a null view, so only the position matters.
        list.getOnItemLongClickListener().onItemLongClick(list, null, pos, 0);
        return items();
    }

    @Test
    public void startShowsMyNotesNewestFirstAndTheDrawerWithCounts() {
        // Notes 0 and 2 are in My notes, 1 in Work and 3 in the trash, so My notes lists two rows.
        seed("0;;1500000000;Older", "1;Work;1500000005;At work", "2;;1500000009;Newer", "3; ;1500000001;Gone");
        folders("Work", "Home");
        MainActivity main = startMain().get();

        assertEquals("My notes", title(main));
        assertEquals(2, list(main).getCount());
        // Newer has the larger seconds, so it comes first.
        assertEquals("Newer", row(main, 0)[0]);
        assertEquals("Older", row(main, 1)[0]);
        Menu menu = drawer(main);
        // Folders show sorted by name, Home before Work, though stored as Work then Home; each
        // note holder shows its count in its action view, while Theme and Rate have none.
        String[][] expected = {{"My notes", "2"}, {"Home", "0"}, {"Work", "1"}, {"Trash", "1"}, {"Theme", null}, {"Rate", null}};
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i][0], menu.getItem(i).getTitle().toString());
            if (expected[i][1] != null) assertEquals(expected[i][1], ((TextView) menu.getItem(i).getActionView()).getText().toString());
        }
        assertTrue(menu.getItem(0).isChecked());
        // times2 counts starts and is 1 after the first.
        assertEquals(1, prefs("settings").getInt("times2", 0));
    }

    @Test
    public void rowsAreTheOpenFolderNewestFirstAndShortEntriesAreSkipped() {
        // The broken entry has fewer than ten fields and is skipped, entry 1 keeps its semicolons
        // because its text is field 9 of a ten-way split, and entry 2 lies outside Work.
        prefs("index").edit().putString("index",
                "^!0;Work;#00ffffff;1500000000;;;;;;Old^!broken;Work;x^!1;Work;#00ffffff;1500000009;;;;;;New;with;semicolons^!2;;#00ffffff;1500000005;;;;;;Elsewhere").commit();
        MainActivity main = startMain().get();
        main.showFolder("Work");
        assertEquals(2, list(main).getCount());
        assertEquals("New;with;semicolons", row(main, 0)[0]);
        assertEquals("Old", row(main, 1)[0]);
    }

    @Test
    public void drawerShowsTheFolderTitledAndChecked() {
        seed("0;Work;1500000000;At work", "1; ;1500000001;Trashed");
        folders("Work");
        MainActivity main = startMain().get();

        pickDrawer(main, "Work");
        assertEquals("Work", title(main));
        assertEquals("At work", row(main, 0)[0]);
        // The checked mark follows the open folder: Work is item 1 and Trash item 2 here.
        assertTrue(drawer(main).getItem(1).isChecked());
        assertFalse(drawer(main).getItem(0).isChecked());

        pickDrawer(main, "Trash");
        assertEquals("Trash", title(main));
        assertEquals("Trashed", row(main, 0)[0]);
        assertTrue(drawer(main).getItem(2).isChecked());

        pickDrawer(main, "My notes");
        assertEquals("My notes", title(main));
        // My notes is empty because note 0 is in Work and note 1 in the trash.
        assertEquals(0, list(main).getCount());
    }

    @Test
    public void longPressCopyPutsTheTextOnTheClipboard() {
        seed("0;;1500000000;Copy; me");
        MainActivity main = startMain().get();
        // A row outside the trash offers four actions, with Clone last.
        assertEquals(Arrays.asList("Copy", "Move", "Delete", "Clone"), longPress(main, 0));
        pick(0);
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clipboard receives the full note text, semicolons included.
        assertEquals("Copy; me", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Copied", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void longPressMoveOffersMyNotesFoldersAndTrash() {
        seed("0;;1500000000;Wanderer");
        folders("Work", "Home");
        MainActivity main = startMain().get();
        longPress(main, 0);
        pick(1);
        // The move list puts My notes first, then the folders sorted, then Trash, so item 2 is
        // Work.
        assertEquals(Arrays.asList("My notes", "Home", "Work", "Trash"), items());

        pick(2);
        assertEquals("^!0;Work;#00ffffff;1500000000;;;;;;Wanderer", index());
        // The moved note leaves the My notes list.
        assertEquals(0, list(main).getCount());

        main.showFolder("Work");
        longPress(main, 0);
        pick(1);
        // Item 3, Trash, sets the folder to a single space; item 0, My notes, empties it again.
        pick(3);
        assertEquals("^!0; ;#00ffffff;1500000000;;;;;;Wanderer", index());
        main.showFolder(" ");
        longPress(main, 0);
        pick(1);
        pick(0);
        assertEquals("^!0;;#00ffffff;1500000000;;;;;;Wanderer", index());
    }

    @Test
    public void longPressDeleteTrashesThenDeletesForGood() {
        seed("0;;1500000000;Doomed", "1;;1500000001;Stays");
        MainActivity main = startMain().get();
        // Row 1 is Doomed, the older note; Delete outside the trash only moves it there.
        longPress(main, 1);
        pick(2);
        assertEquals(1, list(main).getCount());
        assertEquals("^!0; ;#00ffffff;1500000000;;;;;;Doomed^!1;;#00ffffff;1500000001;;;;;;Stays", index());

        pickDrawer(main, "Trash");
        // A row in the trash offers no Clone.
        assertEquals(Arrays.asList("Copy", "Move", "Delete"), longPress(main, 0));
        pick(2);
        assertEquals(0, list(main).getCount());
        assertNull(vault("0"));
        assertEquals("Stays", vault("1"));
        // Deleting for good drops the entry's text and its vault value but leaves its separator,
        // so an empty entry remains before Stays.
        assertEquals("^!^!1;;#00ffffff;1500000001;;;;;;Stays", index());
    }

    @Test
    public void longPressCloneSavesTheTextAsANewNote() {
        seed("0;Work;1500000000;Twin");
        folders("Work");
        ActivityController<MainActivity> main = startMain();
        pickDrawer(main.get(), "Work");
        longPress(main.get(), 0);
        // Clone opens the editor with the text; saving gives id 1 in the same folder, so Work then
        // holds two notes.
        pick(3);
        main.pause();
        ActivityController<EditActivity> edit = openNext(main.get());
        assertEquals("Twin", editor(edit.get()).getText().toString());
        typeAndLeave(edit, "Twin", main);

        assertEquals("Twin", vault("1"));
        assertTrue(index().split("\\^!")[2].startsWith("1;Work;"));
        assertEquals(2, list(main.get()).getCount());
    }

    @Test
    public void emptyTrashRemovesOnlyTrashedNotes() {
        seed("0; ;1500000000;Trash one", "1;;1500000001;Keep", "2; ;1500000002;Trash two", "3;Work;1500000003;Keep too");
        MainActivity main = startMain().get();
        pickDrawer(main, "Trash");
        // In the trash the button starts no editor and instead removes every trashed note at once.
        main.findViewById(R.id.fab).performClick();
        idle();

        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals(0, list(main).getCount());
        // Unlike a single delete for good, emptying the trash leaves no empty entries behind.
        assertEquals("^!1;;#00ffffff;1500000001;;;;;;Keep^!3;Work;#00ffffff;1500000003;;;;;;Keep too", index());
        assertNull(vault("0"));
        assertNull(vault("2"));
        assertEquals("Keep", vault("1"));
        assertEquals("Keep too", vault("3"));
    }

    @Test
    public void rateOpensTheStorePage() {
        MainActivity main = startMain().get();
        pickDrawer(main, "Rate");
        Intent rate = shadowOf(main).getNextStartedActivity();
        // The Rate item opens a VIEW intent for the app's store page.
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("market://details?id=com.draderel.notes", rate.getDataString());
    }

    @Test
    public void backClosesTheDrawerFirstThenLeaves() {
        MainActivity main = startMain().get();
        DrawerLayout drawerLayout = (DrawerLayout) main.findViewById(R.id.drawer_layout);
        // Opened without animation so the drawer's state changes at once.
        drawerLayout.openDrawer(GravityCompat.START, false);
        // Back with the drawer open only closes it; with it closed, back finishes the activity.
        main.onBackPressed();
        assertFalse(main.isFinishing());
        drawerLayout.closeDrawer(GravityCompat.START, false);
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void theOpenFolderSurvivesRecreation() {
        seed("0;Work;1500000000;At work");
        folders("Work");
        ActivityController<MainActivity> main = startMain();
        pickDrawer(main.get(), "Work");
        // The open folder comes back after recreation, and times2 stays 1, so recreating does not
        // count as a start.
        main.recreate();
        idle();
        assertEquals("Work", title(main.get()));
        assertEquals("At work", row(main.get(), 0)[0]);
        assertEquals(1, prefs("settings").getInt("times2", 0));
    }
}
