/*
 * Stand-in for the card list library's list view, which no registry serves: a vertical
 * LinearLayout holding the rows of a card.
 */
package it.gmariotti.cardslib.library.prototypes;

import android.content.Context;
import android.widget.LinearLayout;

public class LinearListView extends LinearLayout {

    public LinearListView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }
}
