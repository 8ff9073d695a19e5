package com.appyet.metadata;

/**
 * Theme name and colours kept as raw strings for other code to parse; keys the file omits stay
 * null.
 */
public class MetadataTheme {
    /** "Light" or "Dark": the theme until the user picks another. */
    public String Theme;
    public String ActionBarBgColor;
    public String PrimaryColor;
    public String AccentColor;
}
