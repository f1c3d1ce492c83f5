/*
 * Robolectric tests of the core library's rating prompt and skip counter. The rating tests show
 * the prompt through a weak reference to an activity that records the rating callback. They then
 * press its buttons and check whether the prompt repeats, the callback fires, the skip flag
 * changes and the store link opens. The counter tests attach a SkipCounterView to a new activity
 * and count its time-out and skip callbacks with latches.
 */
package com.lordavia.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;

import com.lordavia.core.rate.RateManager;
import com.lordavia.core.view.SkipCounterView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.ref.WeakReference;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class CoreLibraryTest {

    /**
     * Implements RateCallback so a test can see whether the prompt reported a rating through its
     * activity.
     */
    public static class RatedActivity extends AppCompatActivity implements RateManager.RateCallback {
        boolean rated;

        @Override
        public void onRated() {
            rated = true;
        }
    }

    private static AlertDialog showPrompt(RatedActivity activity) {
        RateManager.showRateDialogIfNeeded(new WeakReference<Context>(activity));
        // Returns the most recent dialog Robolectric recorded, which is the prompt when one was
        // shown.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Runs pending main-looper tasks so work posted by the click finishes before the
        // assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void ratePromptRatesOnceThenStops() {
        RatedActivity activity = Robolectric.buildActivity(RatedActivity.class).setup().get();
        // A new activity has not rated, so the prompt is not skipped.
        assertFalse(RateManager.canSkipRate(activity));
        AlertDialog dialog = showPrompt(activity);
        assertTrue(dialog.isShowing());
        // A second request while the prompt is open yields the same dialog, so no second prompt
        // was created.
        assertSame(dialog, showPrompt(activity));

        click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.rated);
        assertTrue(RateManager.canSkipRate(activity));
        // The store link is built from the app's package name.
        assertEquals("market://details?id=com.lordavia.nightlight",
                shadowOf(activity).getNextStartedActivity().getDataString());
        // After a rating, the latest dialog is still the first one, so no new prompt appeared.
        assertSame(dialog, showPrompt(activity));
    }

    @Test
    public void noThanksClosesThePromptWithoutRating() {
        RatedActivity activity = Robolectric.buildActivity(RatedActivity.class).setup().get();
        AlertDialog dialog = showPrompt(activity);
        click(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(dialog.isShowing());
        assertFalse(activity.rated);
        assertFalse(RateManager.canSkipRate(activity));
    }

    /**
     * Each listener callback only counts down its latch, so a test can read how often each one
     * fired.
     */
    private static SkipCounterView showCounter(long duration, final CountDownLatch timedOut, final CountDownLatch skipped) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SkipCounterView counter = new SkipCounterView(activity, null);
        counter.setDuration(duration);
        counter.setOnTimeOutListener(new SkipCounterView.OnTimeOutListener() {
            @Override
            public void onTimeOut() {
                timedOut.countDown();
            }

            @Override
            public void onSkip() {
                skipped.countDown();
            }
        });
        activity.setContentView(counter);
        return counter;
    }

    @Test
    public void skipCounterTimesOutOnceAtTheEnd() throws InterruptedException {
        // Starts at 2 so that a single time-out leaves 1, which shows it fired exactly once.
        CountDownLatch timedOut = new CountDownLatch(2);
        CountDownLatch skipped = new CountDownLatch(1);
        showCounter(1000, timedOut, skipped);
        Thread.sleep(100);
        // No time-out within the first 100 ms of a 1000 ms count.
        assertEquals(2, timedOut.getCount());
        // await returns false because the count never reaches 0, which would need a second
        // time-out.
        assertFalse(timedOut.await(3, TimeUnit.SECONDS));
        assertEquals(1, timedOut.getCount());
        // Timing out does not call onSkip.
        assertEquals(1, skipped.getCount());
    }

    @Test
    public void skipStopsTheCounterAndCallsOnSkip() {
        CountDownLatch skipped = new CountDownLatch(1);
        // The assertion follows skip() with no looper idle, so onSkip ran synchronously.
        showCounter(60000, new CountDownLatch(1), skipped).skip();
        assertEquals(0, skipped.getCount());
    }
}
