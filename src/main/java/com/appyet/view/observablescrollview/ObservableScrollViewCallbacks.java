package com.appyet.view.observablescrollview;

/**
 * Receives what ObservableRecyclerView reports: every scroll with its running offset, and the
 * start and end of each touch.
 */
public interface ObservableScrollViewCallbacks {

    void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging);

    void onDownMotionEvent();

    void onUpOrCancelMotionEvent(ScrollState scrollState);
}
