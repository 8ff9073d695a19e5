package com.appyet.manager;

import android.content.Context;
import android.content.SharedPreferences;

import app.model.forum.ForumModule;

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

    /** The forum user name stored for the module, or null. */
    public String getForumUserName(ForumModule module) {
        return prefs.getString("forum_user_name_" + module.moduleId, null);
    }

    public String getForumPassword(ForumModule module) {
        return prefs.getString("forum_password_" + module.moduleId, null);
    }

    /** Null removes the stored value. */
    public void setForumUserName(ForumModule module, String userName) {
        prefs.edit().putString("forum_user_name_" + module.moduleId, userName).apply();
    }

    public void setForumPassword(ForumModule module, String password) {
        prefs.edit().putString("forum_password_" + module.moduleId, password).apply();
    }
}
