/*
 * Stand-in for the card list library's card header, which no registry serves: a title and the
 * layout that CardViewNative inflates for it. Only the members the app calls.
 */
package i.a.a.a.e;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public class d_2 extends a_2 {
    public final int innerLayout;
    /** The title. */
    public String f_4;

    public d_2(Context context, int innerLayout) {
        super(context);
        this.innerLayout = innerLayout;
    }

    /** Sets the title. */
    public void h(String title) {
        f_4 = title;
    }

    /** Called with the header's view once its layout is inflated. */
    public void m(ViewGroup parent, View view) {
    }
}
