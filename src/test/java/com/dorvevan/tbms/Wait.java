/*
 * Alternates draining the main looper with 10 ms real sleeps, up to 1000 times, so a condition
 * gets about ten seconds of real time before the test fails.
 */
package com.dorvevan.tbms;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.Callable;

/** Runs the main looper until a condition holds, for work that ends on other threads. */
public class Wait {
    public static void until(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("condition not met in time");
    }
}
