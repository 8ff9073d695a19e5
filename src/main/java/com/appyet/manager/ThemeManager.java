/*
 * Supplies colours for views. The metadata theme gives the primary and accent colours, and the
 * settings' theme name chooses between light and dark colour resources each time a colour is asked
 * for, so a theme change shows on the next view that is styled. applyItemStyle and styleSnackbar
 * paint views directly; the other methods only return colour ints.
 */
package com.appyet.manager;

import android.content.Context;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.appyet.metadata.MetadataTheme;
import com.betting.tips.prediction.R;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.snackbar.Snackbar;

import app.util.ColorUtils;

/**
 * The app's theme: colours from the metadata, dark or light from the settings.
 */
public class ThemeManager {
    private final Context context;
    private final MetadataTheme theme;
    private final SettingsManager settings;

    public ThemeManager(Context context, MetadataTheme theme, SettingsManager settings) {
        this.context = context;
        this.theme = theme;
        this.settings = settings;
    }

    public MetadataTheme getMetadataTheme() {
        return theme;
    }

    public boolean isDarkTheme() {
        // Any value other than exactly "Dark" counts as light.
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

    /**
     * Badge text uses the colour ColorUtils picks to contrast with the accent colour behind it.
     */
    public int getBadgeTextColor() {
        return ColorUtils.getContrastColor(theme.AccentColor);
    }

    public int getProgressColor() {
        return getAccentColor();
    }

    /** The colour of a finished download's icon. */
    public int getDownloadedColor() {
        return ContextCompat.getColor(context, R.color.downloaded);
    }

    /**
     * Takes two colour resource ids and resolves the one for the current theme.
     */
    private int color(int light, int dark) {
        return ContextCompat.getColor(context, isDarkTheme() ? dark : light);
    }

    /**
     * Colours a feed row by theme and read state: an unread title in the title colour, a read one
     * and the other texts in the footer colour; a card style's card in the card colour.
     */
    public void applyItemStyle(boolean isRead, TextView title, TextView pubDate, TextView snippet, TextView podcastText, TextView subtitle,
                               TextView otherText1, TextView otherText2, TextView otherText3, MaterialCardView cardView, RelativeLayout frame, String layoutStyle) {
        // Null views are skipped, so this one method serves row layouts that lack some of these
        // texts.
        int footer = color(R.color.theme_light_footer, R.color.theme_dark_footer);
        if (title != null) {
            title.setTextColor(isRead ? footer : color(R.color.theme_light_title, R.color.theme_dark_title));
        }
        for (TextView text : new TextView[]{pubDate, snippet, podcastText, subtitle, otherText1, otherText2, otherText3}) {
            if (text != null) {
                text.setTextColor(footer);
            }
        }
        // Only a layout style starting with CARD, such as CARD_LARGE, recolours the card; any
        // other style leaves the card as it is.
        if (cardView != null && layoutStyle != null && layoutStyle.startsWith("CARD")) {
            cardView.setCardBackgroundColor(color(R.color.card_background_light, R.color.card_background_dark));
        }
    }

    public void styleSnackbar(Snackbar snackbar) {
        snackbar.getView().setBackgroundColor(color(R.color.theme_light_title, R.color.card_background_dark));
        // The action text always takes the metadata's accent colour, whatever the theme.
        snackbar.setActionTextColor(getAccentColor());
    }
}
