package com.appyet.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.appyet.view.ClearableEditText;
import com.betting.tips.prediction.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.home.list.HomeListAdapter;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    static final List<String> ALL = Arrays.asList("Match Tips", "League News", "Starred Tips", "Tipster Podcast", "Tipsters Forum");

    static List<String> shownTitles(RecyclerView list) {
        shadowOf(Looper.getMainLooper()).idle();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.home_item_title);
            if (title != null) {
                titles.add(title.getText().toString());
            }
        }
        return titles;
    }

    @Test
    public void homeListShowsTheModulesUnderHeaderAndSearchRows() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.home_list);
        HomeListAdapter adapter = (HomeListAdapter) list.getAdapter();

        assertEquals(ALL, shownTitles(list));
        assertEquals("_HEADER", adapter.getItem(0).type);
        assertEquals("_SEARCH", adapter.getItem(1).type);
        assertEquals(ALL.size() + 2, adapter.getItemCount());
    }

    @Test
    public void searchKeepsMatchingModulesAndClearingShowsAll() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.home_list);
        shadowOf(Looper.getMainLooper()).idle();
        ClearableEditText box = activity.findViewById(R.id.search_edittext);

        box.setText("  NEWS ");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(Arrays.asList("League News"), shownTitles(list));

        long now = SystemClock.uptimeMillis();
        float x = box.getWidth() - box.getPaddingRight() - 1;
        box.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 5, 0));
        box.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, 5, 0));
        assertEquals("", box.getText().toString());
        assertEquals(ALL, shownTitles(list));

        box.setText("Forum");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(Arrays.asList("Tipsters Forum"), shownTitles(list));
        box.setText("   ");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(ALL, shownTitles(list));
    }
}
