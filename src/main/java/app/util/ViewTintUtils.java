package app.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.MenuItem;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

public class ViewTintUtils {

    /**
     * Tints the item's icon with the colour resource colorRes.
     */
    public static void tintMenuItem(Context context, MenuItem item, int colorRes) {
        Drawable icon = item.getIcon();
        if (icon != null) {
            icon = DrawableCompat.wrap(icon).mutate();
            DrawableCompat.setTint(icon, ContextCompat.getColor(context, colorRes));
            item.setIcon(icon);
        }
    }
}
