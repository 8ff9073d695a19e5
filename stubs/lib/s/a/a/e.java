/*
 * Stand-in for the badge library's badge view, which no registry serves: a small round label
 * added into the view it is bound to, shown while it has text. Only the members the app calls.
 */
package s.a.a;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class e extends TextView implements a_2 {
    private final GradientDrawable background = new GradientDrawable();

    public e(Context context) {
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
    public a_2 a(int color) {
        setTextColor(color);
        return this;
    }

    @Override
    public a_2 b(View target) {
        if (target instanceof ViewGroup) {
            ((ViewGroup) target).addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        return this;
    }

    @Override
    public a_2 c(String text) {
        setText(text);
        setVisibility(text == null ? GONE : VISIBLE);
        return this;
    }

    @Override
    public a_2 d(int color) {
        background.setColor(color);
        return this;
    }

    @Override
    public void e(boolean animate) {
        setVisibility(GONE);
    }

    @Override
    public a_2 f(float x, float y, boolean isDp) {
        setTranslationX(px(x, isDp));
        setTranslationY(px(y, isDp));
        return this;
    }

    @Override
    public a_2 g(boolean show) {
        setElevation(show ? px(2, true) : 0);
        return this;
    }

    @Override
    public a_2 h(float size, boolean isDp) {
        setTextSize(isDp ? TypedValue.COMPLEX_UNIT_DIP : TypedValue.COMPLEX_UNIT_PX, size);
        return this;
    }

    @Override
    public a_2 z(float padding, boolean isDp) {
        int p = (int) px(padding, isDp);
        setPadding(p + (int) px(4, true), p, p + (int) px(4, true), p);
        return this;
    }
}
