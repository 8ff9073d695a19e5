/*
 * Subclasses BottomSheetBehavior without changing what it does; it exists so a layout can name
 * this class as a view's behaviour.
 */
package com.appyet.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

/**
 * The behaviour of the main screen's bottom sheet (bottom_sheet_frame), set from its layout.
 */
public class BottomSheetBehaviorEx<V extends View> extends BottomSheetBehavior<V> {

    /**
     * CoordinatorLayout builds a behaviour named in a layout by reflection with exactly this
     * (Context, AttributeSet) signature, so this constructor must stay.
     */
    public BottomSheetBehaviorEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
