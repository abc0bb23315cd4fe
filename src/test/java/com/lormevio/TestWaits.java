/*
 * Checks the condition before idling, so one that already holds returns at once. Between checks it
 * drains the main looper and sleeps 20 ms, so results posted from other threads can land.
 */
package com.lormevio;

import android.os.Looper;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Runs the main looper until the condition holds (the fund server's answers arrive on other threads); fails after 30 s. */
public final class TestWaits {
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
