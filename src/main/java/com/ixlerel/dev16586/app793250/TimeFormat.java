package com.ixlerel.dev16586.app793250;

import java.util.Locale;

/**
 * Playback times as the player shows them.
 */
public final class TimeFormat {

    /**
     * "m:ss", e.g. 61000 ms gives "1:01".
     */
    public static String format(int ms) {
        return String.format(Locale.US, "%d:%02d", ms / 60000, (ms / 1000) % 60);
    }
}
