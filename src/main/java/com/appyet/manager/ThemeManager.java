package com.appyet.manager;

import com.appyet.metadata.MetadataTheme;

import app.util.ColorUtils;

/**
 * The app's theme: colours from the metadata, dark or light from the settings. ApplicationContext
 * reaches this one object as themeManager, themeSettings and themeHelper.
 */
public class ThemeManager {
    private final MetadataTheme theme;
    private final SettingsManager settings;

    public ThemeManager(MetadataTheme theme, SettingsManager settings) {
        this.theme = theme;
        this.settings = settings;
    }

    public MetadataTheme getMetadataTheme() {
        return theme;
    }

    public boolean isDarkTheme() {
        return "Dark".equals(settings.getTheme());
    }

    public int getPrimaryColor() {
        return ColorUtils.parseColor(theme.PrimaryColor);
    }

    public int getAccentColor() {
        return ColorUtils.parseColor(theme.AccentColor);
    }

    public int getBadgeBackgroundColor() {
        return getAccentColor();
    }

    public int getBadgeTextColor() {
        return ColorUtils.getContrastColor(theme.AccentColor);
    }
}
