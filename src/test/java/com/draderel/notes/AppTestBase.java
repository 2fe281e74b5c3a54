/*
 * Gives the test classes one set of helpers over a Robolectric run of the app: seed writes notes
 * straight into the index and vault preferences, startMain and startEditor build activities
 * through setup and then drain the main looper, and the other helpers read rows, drawer items,
 * dialogs and the toolbar back out. Tests usually seed notes or set folders first, then start an
 * activity, then act and read the stores with index and vault. Each helper that can post work to
 * the main looper ends with idle, so assertions see its results.
 */
package com.draderel.notes;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.design.widget.NavigationView;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/** Runs the app's activities as the app joins them, and reads its stored prefs. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /**
     * Each store name gets the package prefix, so "index" opens the preferences named
     * com.draderel.notes.index.
     */
    static SharedPreferences prefs(String name) {
        return RuntimeEnvironment.getApplication().getSharedPreferences("com.draderel.notes." + name, Context.MODE_PRIVATE);
    }

    /**
     * An empty string, not null, comes back when no index has been written, so callers can split
     * or compare it directly.
     */
    static String index() {
        return prefs("index").getString("index", "");
    }

    /**
     * Vault keys are the note id behind an underscore; a missing note gives null, which tests use
     * to check that a note was removed.
     */
    static String vault(String id) {
        return prefs("vault").getString("_" + id, null);
    }

    /** Stores notes in the app's own format: each id;folder;seconds;text, after the leading empty entry. */
    static void seed(String... notes) {
        // Worked example: "0;;1500000000;Old note" becomes ^!0;;#00ffffff;1500000000;;;;;;Old
        // note, so a split on ; with limit 10 gives id at 0, folder at 1, the fixed third value at
        // 2, seconds at 3, five empty fields 4 to 8 and the text at 9.
        StringBuilder index = new StringBuilder();
        SharedPreferences.Editor vault = prefs("vault").edit();
        for (String note : notes) {
            // The limit of 4 keeps any semicolons in the note text inside f[3].
            String[] f = note.split(";", 4);
            index.append("^!").append(f[0]).append(';').append(f[1]).append(";#00ffffff;").append(f[2]).append(";;;;;;").append(f[3]);
            vault.putString("_" + f[0], f[3]);
        }
        // commit writes synchronously, so activities started next already read the seeded notes.
        vault.commit();
        // lastIndex is set to the note count, so after one seeded note the editor saves its next
        // new note as id 1.
        prefs("index").edit().putString("index", index.toString()).putInt("lastIndex", notes.length).commit();
    }

    static void idle() {
        // Runs the main looper's tasks due within 200 ms of fake time, so posted and delayed UI
        // work is done before assertions.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    static ActivityController<MainActivity> startMain() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return main;
    }

    static ActivityController<EditActivity> startEditor(Intent intent) {
        ActivityController<EditActivity> edit = Robolectric.buildActivity(EditActivity.class, intent).setup();
        idle();
        return edit;
    }

    /** Opens the editor with the intent that the activity started last. */
    static ActivityController<EditActivity> openNext(Activity from) {
        // The intent is taken from the shadow's queue of started activities, which the read
        // consumes, so each started intent can be opened once.
        return startEditor(shadowOf(from).getNextStartedActivity());
    }

    static EditText editor(EditActivity edit) {
        return (EditText) edit.findViewById(R.id.editText);
    }

    /** Types text into the editor and leaves it (pause), then the main list resumes. */
    static void typeAndLeave(ActivityController<EditActivity> edit, String text, ActivityController<MainActivity> main) {
        editor(edit.get()).setText(text);
        // Leaving goes through pause, where the editor saves, then stop and destroy; main is
        // resumed afterwards so it reloads its list.
        edit.pause().stop().destroy();
        main.resume();
        idle();
    }

    static ListView list(MainActivity main) {
        return (ListView) main.findViewById(R.id.ListView);
    }

    /** The title and date that row i shows. */
    static String[] row(MainActivity main, int i) {
        ListView list = list(main);
        // Asks the adapter for a fresh view of position i instead of a laid-out child, so rows off
        // screen can be read too.
        View v = list.getAdapter().getView(i, null, list);
        return new String[]{((TextView) v.findViewById(R.id.text1)).getText().toString(),
                ((TextView) v.findViewById(R.id.text2)).getText().toString()};
    }

    static void folders(String... names) {
        // Folders are stored as one string joined by new lines, in the order given.
        prefs("folders").edit().putString("folders", String.join("\n", names)).commit();
    }

    static Menu drawer(MainActivity main) {
        return ((NavigationView) main.findViewById(R.id.nav_view)).getMenu();
    }

    /** Picks the drawer item with this title, as a tap on it does. */
    static void pickDrawer(MainActivity main, String title) {
        Menu menu = drawer(main);
        for (int i = 0; i < menu.size(); i++) {
            // The match is on the exact title; the cast to MenuBuilder lets performItemAction run
            // the same path as a tap, including the activity's selection listener.
            if (menu.getItem(i).getTitle().toString().equals(title)) {
                ((MenuBuilder) menu).performItemAction(menu.getItem(i), 0);
                idle();
                return;
            }
        }
        // Reached only when no item has that title, so a misspelt title fails here instead of
        // doing nothing.
        throw new AssertionError("no drawer item " + title);
    }

    /** The items that the latest dialog offers. */
    static List<String> items() {
        List<String> items = new ArrayList<>();
        // Reads the most recent dialog shown anywhere, so call it right after the action that
        // opens the list dialog.
        for (CharSequence item : shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getItems()) items.add(item.toString());
        return items;
    }

    static void pick(int item) {
        // clickOnItem takes the item's position in the list that items() returns.
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(item);
        idle();
    }

    static String title(MainActivity main) {
        return ((Toolbar) main.findViewById(R.id.toolbar)).getTitle().toString();
    }
}
