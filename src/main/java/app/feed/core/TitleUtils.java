/*
 * Resolves string-resource references in names shown as titles.
 */
package app.feed.core;

import android.content.Context;

/**
 * Names as the app shows them in titles.
 */
public class TitleUtils {

    /**
     * A name of the form "@string/key" is the app's string of that key; any other is shown as it
     * is.
     */
    public static String getDisplayName(Context context, String name) {
        if (name != null && name.startsWith("@string/")) {
            // substring(8) drops the eight characters of "@string/", so "@string/news" looks up
            // the string named news; getIdentifier gives 0 when there is none, and the raw name is
            // returned.
            int id = context.getResources().getIdentifier(name.substring(8), "string", context.getPackageName());
            if (id != 0) {
                return context.getString(id);
            }
        }
        return name;
    }
}
