/*
 * Stand-in for the sheet menu library, which no registry serves: a view that lists a menu's
 * items as rows and hands a tapped row's item to its listener. Only the members the app calls,
 * in the form it calls them (with a dark flag and the ids of the items to leave out).
 */
package com.flipboard.bottomsheet.commons;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import java.util.List;

public class MenuSheetView extends LinearLayout {

    /** How the items are laid out. */
    public enum MenuType {
        /**
         * This stub has only a list layout; the library's MenuType also offers GRID.
         */
        LIST
    }

    /** Told which item was tapped. */
    public interface OnMenuItemClickListener {
        boolean onMenuItemClick(MenuItem item);
    }

    private final OnMenuItemClickListener listener;
    private final boolean dark;

    public MenuSheetView(Context context, MenuType menuType, CharSequence title, OnMenuItemClickListener listener, boolean dark) {
        super(context);
        setOrientation(VERTICAL);
        this.listener = listener;
        this.dark = dark;
        if (title != null) {
            addRow(title, null);
        }
    }

    /** Shows the menu's visible items, leaving out those whose ids are in hides. */
    public void inflateMenu(int menuRes, List<Integer> hides) {
        Menu menu = new PopupMenu(getContext(), this).getMenu();
        new MenuInflater(getContext()).inflate(menuRes, menu);
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (item.isVisible() && !hides.contains(item.getItemId())) {
                addRow(item.getTitle(), item);
            }
        }
    }

    private void addRow(CharSequence text, final MenuItem item) {
        TextView row = new TextView(getContext());
        row.setText(text);
        row.setTextColor(dark ? Color.WHITE : Color.BLACK);
        row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        row.setGravity(Gravity.CENTER_VERTICAL);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        row.setPadding(padding, padding, padding, padding);
        if (item != null) {
            row.setOnClickListener(v -> listener.onMenuItemClick(item));
        }
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }
}
