/*
 * Copies the current configuration's layout direction onto the activity's decor view, so
 * right-to-left locales mirror the window.
 */
package app.feed.db;

import android.app.Activity;

/**
 * Applies a changed configuration that the activity handles itself.
 */
public class ConfigurationHelper {

    /** The window follows the new configuration's layout direction. */
    public static void apply(Activity activity) {
        activity.getWindow().getDecorView().setLayoutDirection(activity.getResources().getConfiguration().getLayoutDirection());
    }
}
