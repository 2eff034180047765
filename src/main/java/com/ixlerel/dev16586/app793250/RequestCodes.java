package com.ixlerel.dev16586.app793250;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Request codes for PendingIntents, each one differing from those handed out before, so that a
 * new PendingIntent never matches an earlier one.
 */
public final class RequestCodes {

    private static final AtomicInteger last = new AtomicInteger();

    public static int next() {
        return last.incrementAndGet();
    }
}
