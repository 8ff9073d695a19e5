/*
 * Supplies the inflated ad row and two fixed ad sizes in density-independent pixels.
 */
package app.ads;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.betting.tips.prediction.R;

/**
 * Makes the row that holds an ad in a feed list: ad_root around the ad_view_layout slot that the
 * ad managers fill.
 */
public class AdViewFactory {

    public enum AdSize {
        LARGE_BANNER(320, 100),
        RECTANGLE(300, 250);

        public final int widthDp;
        public final int heightDp;

        AdSize(int widthDp, int heightDp) {
            this.widthDp = widthDp;
            this.heightDp = heightDp;
        }
    }

    public static View createAdView(Context context) {
        // Inflated with no parent, so the layout_ attributes on the root element of ad_view are
        // dropped.
        return LayoutInflater.from(context).inflate(R.layout.ad_view, null);
    }
}
