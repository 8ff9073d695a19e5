/*
 * Stand-in for the badge library, which no registry serves: the badge that the home list
 * adapters put on an item's thumbnail. Only the members the app calls.
 */
package q.rorbin.badgeview;

import android.view.View;

public interface Badge {
    Badge setBadgeTextColor(int color);

    /** Puts the badge on the target view. */
    Badge bindTarget(View target);

    /** Shows the text (null hides the badge). */
    Badge setBadgeText(String text);

    Badge setBadgeBackgroundColor(int color);

    void hide(boolean animate);

    /** Offset from the target's corner. */
    Badge setGravityOffset(float x, float y, boolean isDp);

    Badge setShowShadow(boolean show);

    Badge setBadgeTextSize(float size, boolean isDp);

    /** Padding around the text. */
    Badge setBadgePadding(float padding, boolean isDp);
}
