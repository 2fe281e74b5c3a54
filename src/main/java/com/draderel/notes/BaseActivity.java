/*
 * Shared helpers for the note screens: toasts, string and folder-title lookups, reading and
 * deleting notes, keyboard control and a crash handler. Notes live in two private preference
 * files: the index file's "index" string joins entries with separator, each entry ';'-separated
 * with the id first and the folder second, and the vault file holds each note's full text under
 * "_" plus its id. onCreate records the activity and installs a process-wide handler that posts a
 * notification and exits.
 */
package com.draderel.notes;

import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

public class BaseActivity extends AppCompatActivity {

    Context activity = null;
    /**
     * Entry delimiter; a backslash is prefixed before it is used as a split pattern.
     */
    String separator = "^!";

    public static String intToString(int i) {
        return Integer.toString(i);
    }

    /**
     * Falls back to the activity field when there is no application context; if neither exists it
     * retries after one second via a Handler on the calling thread, prefixing the message.
     */
    public final void showToast(final String msg) {
        Context act = this.getApplicationContext();
        if (act == null) {
            act = this.activity;
        }
        if (act != null) {
            Toast.makeText(act, msg, Toast.LENGTH_SHORT).show();
        } else {
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    showToast("DELAYED/\n" + msg);
                }
            }, 1000);
        }
    }

    /**
     * Two-stage delete: an entry whose folder field is not a single space is moved to trash by
     * setting that field to " "; one already in trash is blanked and its vault text removed.
     */
    public final void removeNote(String noteId) {
        SharedPreferences.Editor edVault = getSharedPreferences("com.draderel.notes.vault", Context.MODE_PRIVATE).edit();
        SharedPreferences prefs = getSharedPreferences("com.draderel.notes.index", Context.MODE_PRIVATE);
        String index = prefs.getString("index", "");
        String[] notes = index.split("\\" + separator, -1);
        for (int i = 0; i < notes.length; i++) {
            // Limit 10 keeps any ';' inside the last field intact; entries with fewer fields are
            // left as they are.
            String[] spl = notes[i].split("\\;", 10);
            if (spl.length >= 10) {
                String id = spl[0];
                if (id.equals(noteId)) {
                    if (spl[1].equals(" ")) {
                        notes[i] = "";
                        edVault.remove("_" + noteId);
                    } else {
                        spl[1] = " ";
                        notes[i] = TextUtils.join(";", spl);
                    }
                }
            }
        }
        // Blanked entries still leave their separators in the joined index.
        String newIndex = TextUtils.join(separator, notes);
        SharedPreferences.Editor ed = prefs.edit();
        ed.putString("index", newIndex);
        ed.apply();
        edVault.apply();
    }

    public final String getStringResource(int resId) {
        return this.getResources().getString(resId);
    }

    public final String folderTitle(String folder) {
        // Empty folder maps to the default notes title and a single space to trash; other names
        // pass through.
        if (folder.equals("")) folder = getStringResource(R.string.mynotes);
        else if (folder.equals(" ")) folder = getStringResource(R.string.trash);
        return folder;
    }

    public final String loadNoteText(String id) {
        SharedPreferences prefs = getSharedPreferences("com.draderel.notes.vault", Context.MODE_PRIVATE);
        return prefs.getString("_" + id, "");
    }

    public void hideSoftKeyboard(View view) {
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        } catch (Exception e) {
        }
    }

    public void showSoftKeyboard(View view) {
        try {
            view.requestFocus();
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        } catch (Exception e) {
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.activity = this;
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable error) {

                // Title carries the top stack frame's line number; the fixed id 101 makes a later
                // crash replace the earlier notification.
                String notificationTitle = "Exc " + BaseActivity.intToString(error.getStackTrace()[0].getLineNumber());
                String notificationText = error + "";

                NotificationCompat.Builder builder = new NotificationCompat.Builder(BaseActivity.this)
                        .setContentTitle(notificationTitle).setStyle(new NotificationCompat.BigTextStyle().bigText(notificationText))
                        .setContentText(notificationText);
                builder.mNotification.icon = R.drawable.ic_menu_manage;

                NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                mNotificationManager.notify(101, builder.build());
                System.exit(0);
            }
        });
    }
}
