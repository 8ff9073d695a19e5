/*
 * Stand-in for the ad service, which is not part of this code: an ad slot shows a plain
 * placeholder box of the requested size. No ads are fetched.
 */
package app.ads;

import android.graphics.Color;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Map;
import java.util.WeakHashMap;

import app.util.DensityUtils;

public class AdManager {
    private final Map<RelativeLayout, AdViewFactory.AdSize> slots = new WeakHashMap<>();

    /** Fills the slot with a placeholder box of the ad size. */
    public void showAd(RelativeLayout slot, AdViewFactory.AdSize size) {
        slots.put(slot, size);
        slot.removeAllViews();
        TextView box = new TextView(slot.getContext());
        box.setText("Ad");
        box.setGravity(Gravity.CENTER);
        box.setTextColor(Color.DKGRAY);
        box.setBackgroundColor(Color.LTGRAY);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                DensityUtils.dpToPx(slot.getContext(), size.widthDp), DensityUtils.dpToPx(slot.getContext(), size.heightDp));
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        slot.addView(box, params);
    }

    /** Shows a new ad in each slot filled so far. */
    public void refresh() {
        for (Map.Entry<RelativeLayout, AdViewFactory.AdSize> slot : new WeakHashMap<>(slots).entrySet()) {
            showAd(slot.getKey(), slot.getValue());
        }
    }
}
