package com.ixlerel.dev16586.app793250;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs a blink step every half second on the main thread, from start until stop.
 */
public class BlinkHelper {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable step;
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            step.run();
            handler.postDelayed(this, 500L);
        }
    };

    public BlinkHelper(Runnable step) {
        this.step = step;
    }

    /**
     * Starts blinking, or starts it over when it already blinks.
     */
    public void start() {
        handler.removeCallbacks(tick);
        handler.post(tick);
    }

    public void stop() {
        handler.removeCallbacks(tick);
    }
}
