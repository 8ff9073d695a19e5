/*
 * Keeps the clear icon in step with the text: every edit reaches afterTextChanged, which calls
 * updateClearIcon to put the icon on the chosen side as a compound drawable, or to take it away
 * when the field is empty. The touch listener checks whether a lift lands in the icon's strip on
 * that side; if it does, the field is emptied, which in turn removes the icon, and then the
 * listener is told. setClearIconLocation moves the icon at once by calling the same update.
 */
package com.appyet.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;

import com.betting.tips.prediction.R;

/**
 * A text field that shows a clear icon, on the side it is given, while it holds text. Tapping
 * the icon empties the field and tells the listener.
 */
public class ClearableEditText extends AppCompatEditText implements View.OnTouchListener, TextWatcher {

    public enum Location {
        LEFT, RIGHT
    }

    public interface Listener {
        void didClearText();
    }

    private final Drawable clearIcon;
    /**
     * Right by default; change it only through setClearIconLocation, so the icon is redrawn on the
     * new side.
     */
    private Location location = Location.RIGHT;
    /**
     * May stay null; onTouch checks for null before calling it.
     */
    private Listener listener;

    public ClearableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        clearIcon = ContextCompat.getDrawable(context, R.drawable.close_circle);
        int size = (int) getTextSize();
        // The icon is made a square as tall as the text. The bounds must be set here because
        // setCompoundDrawables uses a drawable's bounds as they are.
        clearIcon.setBounds(0, 0, size, size);
        setOnTouchListener(this);
        addTextChangedListener(this);
        // A field that starts empty shows no icon from the outset.
        updateClearIcon();
    }

    public void setClearIconLocation(Location location) {
        this.location = location;
        updateClearIcon();
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    private void updateClearIcon() {
        // An empty field gets null on both sides, so no icon is shown.
        Drawable icon = length() > 0 ? clearIcon : null;
        setCompoundDrawables(location == Location.LEFT ? icon : null, null, location == Location.RIGHT ? icon : null, null);
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Only the lift is acted on, and only while there is text. The icon is hidden when the
        // field is empty, so a touch there means nothing.
        if (event.getAction() == MotionEvent.ACTION_UP && length() > 0) {
            int x = (int) event.getX();
            int iconWidth = clearIcon.getBounds().width();
            // Only x is tested, against a strip as wide as the icon inside the padding. For
            // example, with width 300, right padding 10 and icon width 40, any x from 250 up
            // counts on the right side.
            boolean onIcon = location == Location.RIGHT
                    ? x >= getWidth() - getPaddingRight() - iconWidth
                    : x <= getPaddingLeft() + iconWidth;
            if (onIcon) {
                // Clearing the text fires afterTextChanged, which removes the icon before the
                // listener runs.
                setText("");
                if (listener != null) {
                    listener.didClearText();
                }
                // Returning true consumes the lift, so the field does not also treat it as a tap
                // that moves the cursor.
                return true;
            }
        }
        return false;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        updateClearIcon();
    }
}
