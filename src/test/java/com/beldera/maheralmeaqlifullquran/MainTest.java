/*
 * Robolectric tests for the surah list and for how MainActivity opens, either from a list tap or
 * from stored preferences. openFromMain is reused by ForegroundServiceTest and passes on the exact
 * intent that Main asked for.
 */
package com.beldera.maheralmeaqlifullquran;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainTest {

    /** Starts Main, taps the surah at position and opens the MainActivity that the tap asked for. */
    static MainActivity openFromMain(int position) {
        Main main = Robolectric.setupActivity(Main.class);
        // The list is expected to hold all 114 surahs before anything is tapped.
        assertEquals(114, main.getListAdapter().getCount());
        shadowOf(main.getListView()).performItemClick(position);
        Intent intent = shadowOf(main).getNextStartedActivity();
        // setup() takes the activity through create, start and resume, so its views are filled in
        // when this returns.
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    @Test
    public void tappingASurahOpensItsStream() {
        // Position 113 becomes number 114 through position + 1 and "%03d", which gives the
        // "114.mp3" link.
        MainActivity activity = openFromMain(113);
        assertEquals("An-Nas", activity.txtName.getText().toString());
        assertEquals("https://server12.mp3quran.net/maher/114.mp3", activity.sound);
    }

    @Test
    public void withoutExtrasRestoresTheStoredState() {
        // commit() writes at once, so the values are stored before the activity reads them.
        RuntimeEnvironment.getApplication().getSharedPreferences("getmaids", 0).edit()
                .putString("nama", "Al-Mulk").putBoolean("aktif_play", true).commit();
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        assertEquals("Al-Mulk", activity.txtName.getText().toString());
        assertEquals(View.VISIBLE, activity.stop.getVisibility());
        assertEquals(View.GONE, activity.play.getVisibility());
    }

    @Test
    public void backFinishesOrOpensMain() {
        // Opened with extras, back only finishes; without extras, back finishes and also opens
        // Main.
        MainActivity opened = openFromMain(0);
        opened.onBackPressed();
        assertTrue(opened.isFinishing());
        assertNull(shadowOf(opened).getNextStartedActivity());

        MainActivity restored = Robolectric.setupActivity(MainActivity.class);
        restored.onBackPressed();
        assertTrue(restored.isFinishing());
        assertEquals(Main.class.getName(), shadowOf(restored).getNextStartedActivity().getComponent().getClassName());
    }
}
