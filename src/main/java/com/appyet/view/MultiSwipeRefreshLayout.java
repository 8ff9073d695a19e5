/*
 * Decides whether a pull may start refreshing. SwipeRefreshLayout asks canChildScrollUp, and this
 * answer comes only from the registered child ids.
 */
package com.appyet.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * A SwipeRefreshLayout whose pull starts only when none of the given children (the list, the
 * empty view) can scroll up any further.
 */
public class MultiSwipeRefreshLayout extends SwipeRefreshLayout {
    /**
     * Empty until setSwipeableChildren is called; with no ids, canChildScrollUp is always false,
     * so a pull can start anywhere.
     */
    private int[] swipeableChildren = new int[0];

    public MultiSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSwipeableChildren(int... ids) {
        swipeableChildren = ids;
    }

    @Override
    public boolean canChildScrollUp() {
        for (int id : swipeableChildren) {
            View child = findViewById(id);
            // A child that is missing or not shown is skipped, so a hidden list does not block the
            // pull while the empty view is on screen. A direction of -1 asks whether the child can
            // still scroll towards its top.
            if (child != null && child.isShown() && child.canScrollVertically(-1)) {
                return true;
            }
        }
        return false;
    }
}
