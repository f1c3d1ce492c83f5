/*
 * Robolectric tests of MainActivity's sleep timer, driven through its views and the main looper's
 * fake clock. Each test starts the activity with the shared start() helper, chooses a picker
 * entry, advances time with idleSeconds(), and then checks the keep-screen-on flag, the countdown
 * text, whether the activity is finishing, or the latest wake lock. Entry 0 keeps the screen on;
 * any other entry n runs n minutes.
 */
package com.lordavia.nightlight.activity;

import static com.lordavia.nightlight.activity.MainActivityTest.prefs;
import static com.lordavia.nightlight.activity.MainActivityTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import com.lordavia.nightlight.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class TimerTest {

    /**
     * Reads the newest dialog Robolectric has recorded, so it must come right after the click that
     * shows the picker.
     */
    private static ListView openPicker(MainActivity activity) {
        activity.findViewById(R.id.timer).performClick();
        return ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
    }

    private static void pick(MainActivity activity, int index) {
        openPicker(activity).performItemClick(null, index, index);
    }

    /**
     * Runs every main-looper task that falls due in that span, so the timer's posted callbacks
     * fire without real waiting.
     */
    private static void idleSeconds(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private static boolean keepsScreenOn(MainActivity activity) {
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
    }

    @Test
    public void oneMinuteCountsDownThenCloses() {
        MainActivity activity = start().get();
        pick(activity, 1);
        assertFalse(keepsScreenOn(activity));
        TextView time = (TextView) activity.findViewById(R.id.time);
        // At 45 s the label is empty and at 55 s it reads 5 seconds, so the countdown shows only
        // near the end; at 61 s the one-minute timer has closed the activity.
        idleSeconds(45);
        assertEquals("", time.getText().toString());
        idleSeconds(10);
        assertEquals("5 seconds", time.getText().toString());
        assertFalse(activity.isFinishing());
        idleSeconds(6);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void keepScreenOnCancelsTheTimerForGood() {
        ActivityController<MainActivity> controller = start();
        MainActivity activity = controller.get();
        // 600 s is far past five minutes, so not finishing proves that entry 0 cancelled the
        // timer, even across a full stop and restart.
        pick(activity, 5);
        idleSeconds(10);
        pick(activity, 0);
        assertTrue(keepsScreenOn(activity));
        controller.pause().stop().restart().resume();
        idleSeconds(600);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void leavingAfterTwoPicksReleasesTheWakeLock() {
        ActivityController<MainActivity> controller = start();
        pick(controller.get(), 1);
        pick(controller.get(), 2);
        controller.pause().stop();
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void pickerListsEveryOptionWithTheSavedOneChecked() {
        // The choice saved under the "index" preference decides which row starts checked.
        prefs().edit().putInt("index", 7).commit();
        ListView list = openPicker(start().get());
        assertEquals(81, list.getCount());
        assertEquals("80 minutes", list.getItemAtPosition(80));
        assertEquals(7, list.getCheckedItemPosition());
    }

    @Test
    public void timerWaitsWhileSettingsAreOpenAndResumesOnReturn() {
        ActivityController<MainActivity> controller = start();
        MainActivity activity = controller.get();
        pick(activity, 1);
        activity.findViewById(R.id.setting).performClick();
        controller.pause().stop();
        idleSeconds(30);
        // Back with about 30 s left: the timer goes on with one second less.
        controller.restart().resume();
        idleSeconds(27);
        assertFalse(activity.isFinishing());

        // 60 s away outlasts what was left of the timer, yet the activity stays open while
        // settings are shown.
        activity.findViewById(R.id.setting).performClick();
        controller.pause().stop();
        idleSeconds(60);
        assertFalse(activity.isFinishing());
        // The timer ended while settings were open: back, it gives 11 s more.
        controller.restart().resume();
        // Still open after 10 s and finishing after 12 s, which brackets the 11 s granted on
        // return.
        idleSeconds(10);
        assertFalse(activity.isFinishing());
        idleSeconds(2);
        assertTrue(activity.isFinishing());
    }
}
