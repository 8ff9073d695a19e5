/*
 * Stand-in for the card list library's card header, which no registry serves: a title and the
 * layout that CardViewNative inflates for it. Only the members the app calls.
 */
package it.gmariotti.cardslib.library.internal;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public class CardHeader extends Card {
    public final int innerLayout;
    public String mTitle;

    public CardHeader(Context context, int innerLayout) {
        super(context);
        this.innerLayout = innerLayout;
    }

    /**
     * Stored only; unlike the library, setupInnerViewElements here never displays it.
     */
    public void setTitle(String title) {
        mTitle = title;
    }

    /** Called with the header's view once its layout is inflated. */
    public void setupInnerViewElements(ViewGroup parent, View view) {
    }
}
