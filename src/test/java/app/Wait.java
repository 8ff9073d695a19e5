/*
 * forTasks alternates between two queues until both are empty. It waits for the serial worker to
 * reach a marker task, then drains the main looper, whose callbacks may queue more tasks, and it
 * stops when the looper is already idle. until does not wait on the worker: it checks a condition
 * while moving the looper's clock forward in small steps and letting real time pass for other
 * threads.
 */
package app;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.CountDownLatch;
import java.time.Duration;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import app.util.AsyncTaskBase;

/**
 * Lets a test wait for the app's background tasks: they run on AsyncTaskBase's worker thread
 * and post their results to the main looper, which the test drives.
 */
public final class Wait {

    /**
     * Waits until every task started so far, and every task those start, has finished.
     */
    public static void forTasks() {
        for (int i = 0; i < 100; i++) {
            CountDownLatch drained = new CountDownLatch(1);
            // The executor is serial, so this marker runs only after every task queued before it
            // has finished.
            AsyncTaskBase.SERIAL_EXECUTOR.execute(drained::countDown);
            try {
                // Waits 20 seconds of real time; a task that hangs fails the test instead of
                // blocking it.
                if (!drained.await(20, TimeUnit.SECONDS)) {
                    throw new AssertionError("background tasks did not finish");
                }
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            // If the looper has nothing left after the worker is drained, no result can queue
            // further tasks, so all work is done.
            if (shadowOf(Looper.getMainLooper()).isIdle()) {
                return;
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Reached after 100 rounds in which draining the looper kept queuing more tasks.
        throw new AssertionError("background tasks kept starting new ones");
    }

    /**
     * Drives the main looper until the condition holds, for work on other threads (downloads).
     */
    public static void until(BooleanSupplier condition) {
        // The deadline is 20 seconds of real time, not looper time, because the work being waited
        // for runs on real threads.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // Each pass moves the looper's clock by 10 ms, so delayed posts such as progress
            // updates fall due.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                // Real sleep gives other threads, such as the download threads, time to make
                // progress between checks.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
