/*
 * Covers the folder menu, the theme dialog and the crash notification of the main activity. Folder
 * tests set the stored folder list, open a folder through the drawer, open the Folders menu, pick
 * an item and type into the name dialog, then compare the folders and index preferences, the
 * toolbar title and the drawer. The theme test taps a swatch and the dark switch and reads the
 * saved settings and the recreated activity's colours. The crash test throws on a spare thread and
 * reads the notification posted for it.
 */
package com.draderel.notes;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.widget.EditText;
import android.widget.Switch;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class FolderThemeTest extends AppTestBase {

    /** Opens the Folders menu and returns the items it offers. */
    static List<String> foldersMenu(MainActivity main) {
        // The menu's entries come from the list dialog it opens, read back by items().
        shadowOf(main).clickMenuItem(R.id.action_folders);
        return items();
    }

    /** The name field of the latest dialog: its text before, then the name typed and OK. */
    static String enterName(String name) {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The dialog's custom view is the name field itself.
        EditText field = (EditText) shadowOf(dialog).getView();
        // The prefilled text is returned: the suggested name for a new folder, the current name
        // for a rename.
        String offered = field.getText().toString();
        field.setText(name);
        // OK is pressed through the positive button, so the dialog's own listener does the work.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        return offered;
    }

    static void rename(MainActivity main, String from, String to) {
        pickDrawer(main, from);
        foldersMenu(main);
        // Item 1 is Rename folder, offered only inside a user folder.
        pick(1);
        enterName(to);
    }

    static String folderList() {
        return prefs("folders").getString("folders", "");
    }

    @Test
    public void newFolderIsAddedOnceAndOpens() {
        folders("Home");
        MainActivity main = startMain().get();
        assertEquals(Collections.singletonList("New folder"), foldersMenu(main));
        pick(0);
        // The new line in the typed name becomes a space, and the new folder is appended after
        // Home and opened.
        assertEquals("New folder", enterName("Work\nplans"));
        assertEquals("Home\nWork plans", folderList());
        assertEquals("Work plans", title(main));
        // The drawer lists My notes first and then the folders, so Work plans is item 2 after
        // Home.
        assertEquals("Work plans", drawer(main).getItem(2).getTitle().toString());

        foldersMenu(main);
        pick(0);
        // Adding a name that already exists stores nothing new but still opens that folder.
        enterName("Home");
        assertEquals("Home\nWork plans", folderList());
        assertEquals("Home", title(main));

        foldersMenu(main);
        pick(0);
        // A blank name adds nothing and returns to My notes.
        enterName("  ");
        assertEquals("Home\nWork plans", folderList());
        assertEquals("My notes", title(main));
    }

    @Test
    public void renameMovesTheNotesAndRefusesAUsedName() {
        seed("0;Work;1500000000;At work", "1;;1500000001;Mine");
        folders("Work", "Home");
        MainActivity main = startMain().get();
        // My notes and Trash offer only New folder; rename and delete appear inside a user folder.
        assertEquals(Collections.singletonList("New folder"), foldersMenu(main));
        pickDrawer(main, "Trash");
        assertEquals(Collections.singletonList("New folder"), foldersMenu(main));

        pickDrawer(main, "Work");
        assertEquals(Arrays.asList("New folder", "Rename folder", "Delete folder"), foldersMenu(main));
        pick(1);
        // A name already in the list is refused with a toast and changes nothing.
        assertEquals("Work", enterName("Home"));
        assertEquals("A folder with this name exists", ShadowToast.getTextOfLatestToast());
        // Blank and unchanged names leave both the folder list and every note's folder field as
        // they were.
        rename(main, "Work", "  ");
        rename(main, "Work", "Work");
        assertEquals("Work\nHome", folderList());
        assertEquals("^!0;Work;#00ffffff;1500000000;;;;;;At work^!1;;#00ffffff;1500000001;;;;;;Mine", index());

        // A real rename keeps the folder's place in the list, rewrites the folder field of each
        // note in it, and stays open under the new title.
        rename(main, "Work", "Job");
        assertEquals("Job\nHome", folderList());
        assertEquals("^!0;Job;#00ffffff;1500000000;;;;;;At work^!1;;#00ffffff;1500000001;;;;;;Mine", index());
        assertEquals("Job", title(main));
        assertEquals("At work", row(main, 0)[0]);
    }

    @Test
    public void deleteFolderAsksWhenItHoldsNotesAndTrashesThem() {
        seed("0;Work;1500000000;At work");
        folders("Work", "Empty");
        MainActivity main = startMain().get();
        pickDrawer(main, "Empty");
        foldersMenu(main);
        // Item 2 is Delete folder; an empty folder is removed without asking and the view goes
        // back to My notes.
        pick(2);
        assertEquals("Work", folderList());
        assertEquals("My notes", title(main));

        pickDrawer(main, "Work");
        foldersMenu(main);
        pick(2);
        // A folder holding notes asks first, and nothing changes until OK.
        AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Delete this folder? Its notes go to the trash.", shadowOf(ask).getMessage().toString());
        assertEquals("Work", folderList());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("", folderList());
        // Its notes move to the trash folder, a single space, instead of being removed.
        assertEquals("^!0; ;#00ffffff;1500000000;;;;;;At work", index());
        assertEquals("My notes", title(main));
        // With no folders left, Trash becomes drawer item 1.
        assertEquals("Trash", drawer(main).getItem(1).getTitle().toString());
    }

    static int toolbarColour(MainActivity main) {
        return ((ColorDrawable) main.findViewById(R.id.toolbar).getBackground()).getColor();
    }

    @Test
    public void themeSwatchAndDarkSwitchRecreateInTheirStyle() {
        ActivityController<MainActivity> main = startMain();
        pickDrawer(main.get(), "Theme");
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Swatch c2a saves a light and a dark style id, and the activity is recreated in the light
        // one.
        shadowOf(dialog).getView().findViewById(R.id.c2a).performClick();
        idle();
        assertEquals(R.style.AppTheme_t2, prefs("settings").getInt("theme", 0));
        assertEquals(R.style.AppTheme_td2, prefs("settings").getInt("dtheme", 0));
        assertEquals(0xFF2E7D32, toolbarColour(main.get()));
        assertEquals(0xFFFFFFFF, ((ColorDrawable) list(main.get()).getBackground()).getColor());

        pickDrawer(main.get(), "Theme");
        dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((Switch) shadowOf(dialog).getView().findViewById(R.id.switch1)).setChecked(true);
        // Checking the switch saves theme_dark and recreates the activity in the dark style saved
        // for the same swatch.
        idle();
        assertEquals(true, prefs("settings").getBoolean("theme_dark", false));
        assertEquals(0xFF1B5E20, toolbarColour(main.get()));
        assertEquals(0xFF000000, ((ColorDrawable) list(main.get()).getBackground()).getColor());
    }

    @Test
    public void anUncaughtExceptionPostsTheCrashNotification() throws Exception {
        MainActivity main = startMain().get();
        // The array carries the exception out of the worker thread, so the expected title can use
        // the line of its first stack frame.
        Throwable[] thrown = new Throwable[1];
        Thread worker = new Thread(() -> {
            thrown[0] = new IllegalStateException("boom");
            throw (IllegalStateException) thrown[0];
        });
        SecurityManager before = System.getSecurityManager();
        // Grants every permission but refuses exit, so if the uncaught-exception path calls
        // System.exit it throws instead of ending the test JVM.
        System.setSecurityManager(new SecurityManager() {
            @Override public void checkPermission(Permission perm) {
            }

            @Override public void checkExit(int status) {
                throw new SecurityException("exit refused in the test");
            }
        });
        try {
            worker.start();
            worker.join();
        } finally {
            // Restored in finally so later tests run without this manager even if join is
            // interrupted.
            System.setSecurityManager(before);
        }

        NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is looked up under id 101.
        Notification notification = shadowOf(nm).getNotification(101);
        // The title is Exc followed by the line where the exception was made, and the text is the
        // exception's toString.
        assertEquals("Exc " + thrown[0].getStackTrace()[0].getLineNumber(), notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("java.lang.IllegalStateException: boom", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(R.drawable.ic_menu_manage, notification.icon);
    }
}
