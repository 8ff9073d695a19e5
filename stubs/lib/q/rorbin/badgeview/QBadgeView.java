/*
 * Stand-in for the badge library's badge view, which no registry serves: a small round label
 * added into the view it is bound to, shown while it has text. Only the members the app calls.
 */
package q.rorbin.badgeview;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class QBadgeView extends TextView implements Badge {
    private final GradientDrawable background = new GradientDrawable();

    public QBadgeView(Context context) {
        super(context);
        background.setCornerRadius(1000);
        setBackground(background);
        setGravity(Gravity.CENTER);
        setVisibility(GONE);
    }

    private float px(float value, boolean isDp) {
        return isDp ? value * getResources().getDisplayMetrics().density : value;
    }

    @Override
    public Badge setBadgeTextColor(int color) {
        setTextColor(color);
        return this;
    }

    @Override
    public Badge bindTarget(View target) {
        // Only a ViewGroup target gets the badge, added as its child; the library instead wraps
        // any target in a container inside the target's parent.
        if (target instanceof ViewGroup) {
            ((ViewGroup) target).addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        return this;
    }

    @Override
    public Badge setBadgeText(String text) {
        setText(text);
        setVisibility(text == null ? GONE : VISIBLE);
        return this;
    }

    @Override
    public Badge setBadgeBackgroundColor(int color) {
        background.setColor(color);
        return this;
    }

    @Override
    public void hide(boolean animate) {
        // animate is ignored here, while the library can animate the hide.
        setVisibility(GONE);
    }

    @Override
    public Badge setGravityOffset(float x, float y, boolean isDp) {
        setTranslationX(px(x, isDp));
        setTranslationY(px(y, isDp));
        return this;
    }

    @Override
    public Badge setShowShadow(boolean show) {
        setElevation(show ? px(2, true) : 0);
        return this;
    }

    @Override
    public Badge setBadgeTextSize(float size, boolean isDp) {
        setTextSize(isDp ? TypedValue.COMPLEX_UNIT_DIP : TypedValue.COMPLEX_UNIT_PX, size);
        return this;
    }

    @Override
    public Badge setBadgePadding(float padding, boolean isDp) {
        int p = (int) px(padding, isDp);
        setPadding(p + (int) px(4, true), p, p + (int) px(4, true), p);
        return this;
    }
}
