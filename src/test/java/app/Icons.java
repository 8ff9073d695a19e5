/*
 * Test helper that reads a shown menu item's icon tint, which is not readable through public
 * calls, by reflection on the drawable's constant state.
 */
package app;

import android.content.res.ColorStateList;
import android.view.View;
import android.widget.TextView;

import org.robolectric.util.ReflectionHelpers;

/** The icons of the action bar's menu items. */
public class Icons {

    /** The colour that the icon of a shown menu item is tinted with. */
    public static int tint(View item) {
        // Expects the item's view to be a TextView with its icon as the left compound drawable.
        // Any other view makes the cast or the array read throw.
        ColorStateList tint = ReflectionHelpers.getField(((TextView) item).getCompoundDrawables()[0].getConstantState(), "mTint");
        return tint.getDefaultColor();
    }
}
