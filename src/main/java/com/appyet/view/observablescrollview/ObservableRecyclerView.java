/*
 * Keeps a running vertical offset by adding up the dy of every onScrolled call, and uses the touch
 * stream in dispatchTouchEvent to know whether a finger is down. ACTION_DOWN resets the drag flags
 * and the direction, scrolls made during the drag set the direction, and UP or CANCEL hands the
 * last direction to the callbacks. Apart from this, showContextMenuForChild records the pressed
 * row's adapter position and id, so that getContextMenuInfo can give them to the context menu that
 * the superclass call builds.
 */
package com.appyet.view.observablescrollview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A RecyclerView that tells its callbacks how it scrolls and which way a drag went, and gives a
 * context menu the position of the row it was opened for.
 */
public class ObservableRecyclerView extends RecyclerView {
    private ObservableScrollViewCallbacks callbacks;
    /**
     * The sum of every dy since the view was created. Nothing here resets it, so it is an offset
     * from wherever the list stood at the start, not a true position after the data changes.
     */
    private int scrollY;
    private boolean dragging;
    /**
     * True from a down event until the first onScrolled call after it, so the callbacks can tell
     * the first scroll of a gesture.
     */
    private boolean firstScroll;
    private ScrollState scrollState = ScrollState.STOP;
    private AdapterView.AdapterContextMenuInfo contextMenuInfo;

    public ObservableRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollViewCallbacks(ObservableScrollViewCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        scrollY += dy;
        if (dragging && dy != 0) {
            // Only scrolls made during a drag set the direction, so a fling that goes on after the
            // lift leaves it alone. For example, dy 12 gives UP and dy -5 gives DOWN.
            scrollState = dy > 0 ? ScrollState.UP : ScrollState.DOWN;
        }
        if (callbacks != null) {
            callbacks.onScrollChanged(scrollY, firstScroll, dragging);
        }
        // Cleared after the callback, so only the first scroll after a down event carries true.
        firstScroll = false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // With no callbacks set, dragging never becomes true, so scrollState stays STOP and
        // onScrolled only adds to the offset.
        if (callbacks != null) {
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    dragging = true;
                    firstScroll = true;
                    scrollState = ScrollState.STOP;
                    callbacks.onDownMotionEvent();
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    dragging = false;
                    callbacks.onUpOrCancelMotionEvent(scrollState);
                    break;
                default:
                    break;
            }
        }
        // The bookkeeping runs before the children get the event, so onDownMotionEvent always
        // comes before the rows react to the same touch.
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean showContextMenuForChild(View originalView) {
        View row = findContainingItemView(originalView);
        if (row == null) {
            // A view outside any row opens no menu.
            return false;
        }
        int position = getChildAdapterPosition(row);
        // This must be set before the superclass call, because that call builds the menu, which
        // reads getContextMenuInfo. The value persists until the next row's menu replaces it.
        contextMenuInfo = new AdapterView.AdapterContextMenuInfo(row, position, getAdapter().getItemId(position));
        return super.showContextMenuForChild(originalView);
    }

    @Override
    protected ContextMenu.ContextMenuInfo getContextMenuInfo() {
        return contextMenuInfo;
    }
}
