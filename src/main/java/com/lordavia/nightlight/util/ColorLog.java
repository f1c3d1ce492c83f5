package com.lordavia.nightlight.util;

import android.util.Log;

/**
 * Simple static methods to be called at the appropriate place of a piece of a code to notice some steps of this code.
 */
public class ColorLog {
    /**
     * Off by default, so logInfo does nothing.
     */
    private static boolean enabled = false;

    public static void logInfo(String text) {
        if (enabled) {
            Log.i("ColorSeekBarLib", text);
        }
    }
}
