package com.appyet.manager;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The user's settings, kept in SharedPreferences. ApplicationContext reaches this one object
 * as settings, preferences and layoutSettings.
 */
public class SettingsManager {
    public final SharedPreferences prefs;
    private final String defaultTheme;

    public SettingsManager(Context context, String defaultTheme) {
        this.prefs = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        this.defaultTheme = defaultTheme;
    }

    /** "Light" or "Dark". */
    public String getTheme() {
        return prefs.getString("theme", defaultTheme);
    }
}
