package app.util;

import android.util.Log;

/**
 * Writes the app's errors and debug notes to the Android log.
 */
public class ErrorLogger {
    public static final String TAG = "BettingTips";

    public static void log(Throwable ex) {
        Log.e(TAG, String.valueOf(ex.getMessage()), ex);
    }

    public static void log(String message) {
        Log.d(TAG, message);
    }

    public static void logException(Throwable ex) {
        log(ex);
    }
}
