package com.draderel.notes;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.text.DateFormat;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class EditorTest extends AppTestBase {

    @Test
    public void newNoteShowsAsNewestRowWithItsDate() {
        seed("0;;1500000000;Old note");
        ActivityController<MainActivity> main = startMain();
        main.get().findViewById(R.id.fab).performClick();
        main.pause();
        ActivityController<EditActivity> edit = openNext(main.get());
        typeAndLeave(edit, "Buy milk", main);

        assertEquals(2, list(main.get()).getCount());
        String[] entry = index().substring(index().lastIndexOf("^!") + 2).split(";", 10);
        long seconds = Long.parseLong(entry[3]);
        assertTrue(Math.abs(System.currentTimeMillis() / 1000 - seconds) < 60);
        String date = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM).format(new Date(seconds * 1000));
        assertEquals("Buy milk", row(main.get(), 0)[0]);
        assertEquals(date, row(main.get(), 0)[1]);
        assertEquals("Old note", row(main.get(), 1)[0]);
    }
}
