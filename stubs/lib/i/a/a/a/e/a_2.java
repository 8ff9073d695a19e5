/*
 * Stand-in for the card list library's card base, which no registry serves. Only the members
 * the app calls.
 */
package i.a.a.a.e;

import android.content.Context;

public class a_2 {
    private final Context context;

    public a_2(Context context) {
        this.context = context;
    }

    /** The card's context. */
    public Context q() {
        return context;
    }
}
