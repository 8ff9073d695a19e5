/*
 * Stand-in for the analytics service, which is not part of this code: the screens it is told
 * about are written to the log.
 */
package app.analytics;

import android.util.Log;

import app.settings.FeedSettings;

public class Analytics {

    public void logScreen(String name) {
        Log.i("Analytics", "screen " + name);
    }

    public void setScreen(FeedSettings.Screen screen) {
        logScreen(screen.name());
    }
}
