/*
 * Simulates a finger by building MotionEvents that share one down time and sending them to the
 * window root at the view's position in that window, so normal hit testing chooses the view that
 * receives them. tap and longPress go through press, while drag sends its own sequence. All of
 * them use place to turn view-local points into window points, and they advance the main looper
 * between events so timed behaviour such as long press and pressed state can happen.
 */
package app;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.time.Duration;

/**
 * A finger on the screen: touches go to the root of the window that the view lies in (an
 * activity's or a dialog's decor view), at the view's place, so a view lying on top takes them.
 */
public final class Touch {

    public static void tap(View view) {
        // The middle of the view; for example, a 200 by 100 view is tapped at 100, 50.
        tap(view, view.getWidth() / 2f, view.getHeight() / 2f);
    }

    /** Taps at x, y within the view. */
    public static void tap(View view, float x, float y) {
        press(view, x, y, 0);
    }

    public static void longPress(View view) {
        // Held 100 ms past the platform's long-press timeout, so the long press has fired before
        // the finger lifts.
        press(view, view.getWidth() / 2f, view.getHeight() / 2f, ViewConfiguration.getLongPressTimeout() + 100);
    }

    /** Puts a finger down on the middle of the view, moves it up by dy in steps, and lifts it. */
    public static void drag(View view, int dy) {
        // The start point is taken once; the view may move while the drag scrolls it, but the
        // finger keeps its own path.
        float[] at = place(view, view.getWidth() / 2f, view.getHeight() / 2f);
        long down = SystemClock.uptimeMillis();
        send(view, down, MotionEvent.ACTION_DOWN, at[0], at[1]);
        for (int step = 1; step <= 10; step++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            // Ten equal steps, 20 ms of looper time apart. For dy 300, the finger is 30 pixels
            // higher at step 1 and 300 higher at step 10; a negative dy moves it down.
            send(view, down, MotionEvent.ACTION_MOVE, at[0], at[1] - dy * step / 10f);
        }
        // The lift comes at the final point, so it adds no movement of its own.
        send(view, down, MotionEvent.ACTION_UP, at[0], at[1] - dy);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void press(View view, float x, float y, long holdMillis) {
        float[] at = place(view, x, y);
        long down = SystemClock.uptimeMillis();
        send(view, down, MotionEvent.ACTION_DOWN, at[0], at[1]);
        // A tap holds for 0 ms, which still runs anything already due on the looper between down
        // and up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(holdMillis));
        send(view, down, MotionEvent.ACTION_UP, at[0], at[1]);
        // A list runs its item click after the pressed state has shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getPressedStateDuration()));
    }

    /** The window's coordinates of x, y within the view. */
    static float[] place(View view, float x, float y) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // The location is in window coordinates, which is what the root view dispatches with, so
        // this is right for dialogs as well as activities.
        return new float[]{at[0] + x, at[1] + y};
    }

    static void send(View view, long down, int action, float x, float y) {
        // Every event of one gesture carries the same down time, which ties them together as one
        // gesture; the meta state is 0.
        MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
        view.getRootView().dispatchTouchEvent(event);
        // MotionEvents are pooled; this is safe only because dispatch has returned and nothing
        // kept the event.
        event.recycle();
    }
}
