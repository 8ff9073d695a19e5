/*
 * Stand-in for the badge library, which no registry serves: the badge that the home list
 * adapters put on an item's thumbnail. Only the members the app calls, under the names it
 * calls them by.
 */
package s.a.a;

import android.view.View;

public interface a_2 {
    /** Text colour. */
    a_2 a(int color);

    /** Binds the badge to the target view. */
    a_2 b(View target);

    /** Shows the text (null hides the badge). */
    a_2 c(String text);

    /** Background colour. */
    a_2 d(int color);

    /** Hides the badge. */
    void e(boolean animate);

    /** Offset from the target's corner. */
    a_2 f(float x, float y, boolean isDp);

    /** Shadow on or off. */
    a_2 g(boolean show);

    /** Text size. */
    a_2 h(float size, boolean isDp);

    /** Padding around the text. */
    a_2 z(float padding, boolean isDp);
}
