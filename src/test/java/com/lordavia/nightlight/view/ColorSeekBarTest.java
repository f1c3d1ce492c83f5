/*
 * Robolectric tests of ColorSeekBar's colour mixing and touch handling, with each check reading
 * the latest callback of the colour-change listener that bar() installs.
 */
package com.lordavia.nightlight.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.MotionEvent;

import com.lordavia.nightlight.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ColorSeekBarTest {
    /**
     * Holds the colour position, alpha position and ARGB colour from the latest callback.
     */
    private final int[] last = new int[3];

    private ColorSeekBar bar() {
        ColorSeekBar bar = new ColorSeekBar(Robolectric.buildActivity(Activity.class).setup().get(), null);
        bar.setColorSeeds(R.array.material_colors);
        bar.setOnColorChangeListener((colorPosition, alphaPosition, color) -> {
            last[0] = colorPosition;
            last[1] = alphaPosition;
            last[2] = color;
        });
        return bar;
    }

    @Test
    public void colourIsMixedFromTheSeedsAroundThePosition() {
        ColorSeekBar bar = bar();
        assertEquals(0xFFF44336, last[2]);
        bar.setColorBarPosition(100);
        assertEquals(0xFFFFFFFF, last[2]);
        // Halfway between the fourth and fifth of the eight seeds, #4CAF50 and #00BCD4, at alpha 128.
        bar.setColorBarPosition(50);
        bar.setAlphaBarPosition(128);
        // Red 0x4C and 0x00 average to 0x26, green 175 and 188 give 0xB6, and blue 0x50 and 0xD4
        // average to 0x92; alpha 128 is 0x80.
        assertEquals(0x8026B692, last[2]);
    }

    @Test
    public void touchMovesTheThumbOfItsRowWithinTheBar() {
        ColorSeekBar bar = bar();
        bar.setShowAlphaBar(true);
        bar.setColorBarPosition(30);
        bar.measure(0, 0);
        bar.layout(0, 0, 300, bar.getMeasuredHeight());

        // A press at the bottom edge picks the alpha row; x 1000 is past the 300-pixel bar, so
        // alpha clamps to 255 and colour stays at 30.
        bar.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1000, bar.getMeasuredHeight() - 1, 0));
        assertEquals(30, last[0]);
        assertEquals(255, last[1]);
        // The move stays on the row the press chose even though y is now 0; the midway x gives
        // alpha 128.
        bar.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 150, 0, 0));
        assertEquals(128, last[1]);

        // A press in the top row drives the colour thumb instead; x -50 clamps it to 0.
        bar.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, -50, 1, 0));
        assertEquals(0, last[0]);
        assertEquals(128, last[1]);
    }
}
