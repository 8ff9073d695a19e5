/*
 * Reads and writes the user's settings in the private SharedPreferences file "settings". Each
 * getter passes its own default, so a key that was never written gives that default. Setters use
 * apply, which updates the in-memory values at once and writes to disk in the background. Forum
 * credentials are stored per module, under keys ending in the module id.
 */
package com.appyet.manager;

import android.content.Context;
import android.content.SharedPreferences;

import app.settings.FeedSettings;
import app.model.forum.ForumModule;

/**
 * The user's settings, kept in SharedPreferences.
 */
public class SettingsManager {
    public final SharedPreferences prefs;
    /**
     * Returned by getTheme when no theme has been stored.
     */
    private final String defaultTheme;

    public SettingsManager(Context context, String defaultTheme) {
        this.prefs = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        this.defaultTheme = defaultTheme;
    }

    /**
     * Nothing to reread: every getter reads SharedPreferences, which always holds the latest
     * values.
     */
    public void reload() {
    }

    /** "Light" or "Dark". */
    public String getTheme() {
        return prefs.getString("theme", defaultTheme);
    }

    /** An index into R.array.sortarticleby_entries. */
    public int getArticleSortOrder() {
        // Unset, this is 0, the first entry.
        return prefs.getInt("article_sort_order", 0);
    }

    public void setArticleSortOrder(int order) {
        prefs.edit().putInt("article_sort_order", order).apply();
    }

    public boolean isHideRead() {
        return prefs.getBoolean("hide_read", false);
    }

    public void setHideRead(boolean hideRead) {
        prefs.edit().putBoolean("hide_read", hideRead).apply();
    }

    public boolean isConfirmMarkAllRead() {
        return prefs.getBoolean("confirm_mark_all_read", true);
    }

    /** Whether starring an item also marks it unread. */
    public boolean isUnreadOnStar() {
        return prefs.getBoolean("unread_on_star", false);
    }

    /** The layout of a module that names none. */
    public String getDefaultLayout() {
        return prefs.getString("default_layout", "LIST");
    }

    public FeedSettings.ViewStyle getViewStyle() {
        // valueOf throws when the stored text names no ViewStyle constant.
        return FeedSettings.ViewStyle.valueOf(prefs.getString("view_style", FeedSettings.ViewStyle.ClassicRich.name()));
    }

    /** 1: search from the menu; 2: the search field in the app bar. */
    public int getSearchMode() {
        return prefs.getInt("search_mode", 1);
    }

    /** The forum user name stored for the module, or null. */
    public String getForumUserName(ForumModule module) {
        // Keys look like forum_user_name_12 for module 12, so each module keeps its own sign-in.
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
        // Keyed like the user name, for example forum_password_12; null removes it as well.
        prefs.edit().putString("forum_password_" + module.moduleId, password).apply();
    }
}
