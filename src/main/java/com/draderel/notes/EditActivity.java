/*
 * Edits a single note and writes it into the index and vault stores used by BaseActivity. onCreate
 * applies the saved theme, takes the note id from saved state, then the launching intent, then a
 * newly allocated counter value, and loads text from a shared plain-text intent, a "text" extra or
 * the vault. savedText tracks what is already stored, and saveNote, run from onPause and
 * onDestroy, writes only when autoSave is on and the trimmed text is non-empty and differs from
 * it. Delete and close turn autoSave off before finishing.
 */
package com.draderel.notes;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.LinearLayout;

public class EditActivity extends BaseActivity {

    String noteId;
    String noteText;
    String folder;
    /**
     * Cleared by delete and close so the lifecycle saves do not write the note back.
     */
    boolean autoSave;
    boolean darkTheme;
    /**
     * Stays null after a shared-text launch, so any non-empty text then counts as changed.
     */
    String savedText;

    @Override
    protected void onPause() {
        saveNote();
        super.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the id across recreation so onCreate reuses it instead of allocating a new one.
        outState.putString("id", this.noteId);
    }

    @Override
    protected void onDestroy() {
        saveNote();
        super.onDestroy();
    }

    private void saveNote() {
        if (autoSave) {
            noteText = ((EditText) findViewById(R.id.editText)).getText().toString();
            noteText = noteText.trim();
            // Comparing with savedText also stops the onDestroy call after onPause from writing
            // the same text again.
            if (!noteText.isEmpty() && !noteText.equals(savedText)) {

                int timestamp = (int)(System.currentTimeMillis() / 1000);
                // Replacing the separator keeps the title from splitting the index; the title is
                // capped at 200 characters.
                String title = noteText.replace(separator, "^ !");
                // Exactly ten ';' fields: id, folder, a fixed "#00ffffff" field, seconds since the
                // epoch, five empty fields and the title, matching removeNote's ten-field check.
                // The folder written is this activity's, so an existing entry takes the intent's
                // folder, or "" when none was passed.
                String indexEntry = noteId + ";" + folder + ";#00ffffff;" + intToString(timestamp) + ";;;;;;" + title.substring(0, Math.min(title.length(), 200));

                SharedPreferences.Editor edVault = getSharedPreferences("com.draderel.notes.vault", Context.MODE_PRIVATE).edit();
                edVault.putString("_" + noteId, noteText).apply();

                SharedPreferences prefs = getSharedPreferences("com.draderel.notes.index", Context.MODE_PRIVATE);
                String[] index = prefs.getString("index", "").split("\\" + separator, -1);
                boolean match = false;
                for (int i = 0; i < index.length; i++) {
                    String entry = index[i];
                    // Only the id field is compared; every entry with that id is replaced.
                    String id = entry.split("\\;", 10)[0];
                    if (id.equals(noteId)) {
                        match = true;
                        index[i] = indexEntry;
                    }
                }
                String newIndex;
                // A new note is appended after a separator, so an empty index gains a leading
                // empty entry.
                if (!match) newIndex = prefs.getString("index", "") + separator + indexEntry;
                else newIndex = TextUtils.join(separator, index);
                SharedPreferences.Editor ed = prefs.edit();
                ed.putString("index", newIndex);
                ed.apply();
                savedText = noteText;
                showToast(getStringResource(R.string.saved));

            }
        }
    }

    @SuppressWarnings("ALL")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            String background = "#ffffff";
            String font = "#000000";

            try {
                SharedPreferences settings1 = this.getSharedPreferences("com.draderel.notes.settings", Context.MODE_PRIVATE);
                darkTheme = settings1.getBoolean("theme_dark", false);
                int theme = settings1.getInt(darkTheme?"dtheme":"theme", 0);
                background = darkTheme?"#000000":"#ffffff";
                font = darkTheme?"#ffffff":"#000000";
                // A stored theme of 0 selects the default light or dark style; setTheme runs
                // before setContentView so the layout uses it, and any failure leaves the light
                // colours.
                if (theme == 0) theme = darkTheme ? R.style.AppTheme_td6 : R.style.AppTheme_t6;
                this.setTheme(theme);
            } catch (Throwable exc) { }
            setContentView(R.layout.activity_edit);
            setSupportActionBar((Toolbar) findViewById(R.id.toolbar2));
            noteId = "";
            noteText = "";
            autoSave = true;
            Intent intent = getIntent();
            String action = intent.getAction();
            String type = intent.getType();
            folder = intent.getStringExtra("folder");
            if (folder == null) folder = "";
            if (savedInstanceState != null) {
                noteId = savedInstanceState.getString("id");
                if (noteId == null) noteId = "";
            }
            if (noteId.isEmpty()) {
                noteId = intent.getStringExtra("id");
                if (noteId == null) noteId = "";
            }
            if (noteId.isEmpty()) {
                SharedPreferences prefs = getSharedPreferences("com.draderel.notes.index", Context.MODE_PRIVATE);
                // The counter advances even if the new note is never saved.
                int id = prefs.getInt("lastIndex", 0);
                SharedPreferences.Editor ed = prefs.edit();
                ed.putInt("lastIndex", id + 1);
                ed.apply();
                noteId = intToString(id);
            }
            // Only plain text is taken from a share; other shared types start empty.
            if (Intent.ACTION_SEND.equals(action) && type != null) {
                if ("text/plain".equals(type)) {
                    noteText = intent.getStringExtra(Intent.EXTRA_TEXT);
                    if (noteText == null) noteText = "";
                }
            } else {
                String text = intent.getStringExtra("text");
                if (text == null) text = "";
                if (!text.isEmpty()) {
                    noteText = text;
                    // An empty savedText makes a non-empty passed text count as unsaved.
                    savedText = "";
                } else {
                    noteText = loadNoteText(noteId);
                    // Vault text counts as stored, so leaving an unchanged note writes nothing.
                    savedText = noteText;
                }
            }
            EditText editText = (EditText) findViewById(R.id.editText);
            editText.setTextColor(Color.parseColor(font));
            editText.setBackgroundColor(Color.parseColor(background));
            editText.setText(noteText);
            ((LinearLayout) findViewById(R.id.linlay1)).setBackgroundColor(Color.parseColor(background));
            if (noteText.isEmpty()) {
                // The keyboard request for an empty note is posted 100 ms later rather than made
                // inside onCreate.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showSoftKeyboard(editText);
                    }
                }, 100);
            }
            if (getActionBar() != null) getActionBar().setDisplayHomeAsUpEnabled(true);
            if (getDelegate().getSupportActionBar() != null) getDelegate().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (Throwable exc) {
            // Any setup failure is shown as a toast instead of ending the activity.
            showToast(exc + "");
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_edit, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.action_delete:
                // autoSave goes off before removeNote and finish so the lifecycle saves cannot
                // re-add the entry; a first delete trashes the note, a second removes it.
                autoSave = false;
                removeNote(noteId);
                finish();
                return true;
            case R.id.action_close:
                // Discards edits made since the last save.
                autoSave = false;
                finish();
                return true;
            case R.id.action_share:
                // Shares the editor's current text, whether saved or not.
                String text = ((EditText)findViewById(R.id.editText)).getText().toString();
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, "DradeRel");
                sendIntent.putExtra(Intent.EXTRA_TEXT, text);
                startActivity(Intent.createChooser(sendIntent, getStringResource(R.string.share)));
                return true;
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
