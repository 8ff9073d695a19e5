/*
 * Shared setup for the forum tests: it starts a fresh stub server with reset forum data, signs in
 * directly through forumManager, and opens the forum from the home list. It also provides
 * view-tree helpers that read the rows of the forum's cards and tap a row by its label. Everything
 * runs on the test thread; after UI steps the helpers run Wait.forTasks and then settle so
 * background work and the main looper are drained.
 */
package app.forum;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.appyet.activity.MainActivity;
import com.appyet.activity.MainActivityTest;
import com.appyet.context.ApplicationContext;
import com.betting.tips.prediction.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.Touch;
import app.Wait;
import stub.ForumServer;
import stub.StubServer;

/** What the forum tests share: the forum server started afresh, the forum opened from the home list. */
final class ForumFixture {
    /**
     * Module id of the forum; every forum Intent must carry it as ARG_MODULE_ID.
     */
    static final long FORUM = 5;

    static ApplicationContext startServer() throws Exception {
        ApplicationContext app = (ApplicationContext) RuntimeEnvironment.getApplication();
        StubServer.start(app.getString(R.string.server_url));
        // The reset follows start, so each test begins with the default config, data and sessions,
        // whatever an earlier test changed.
        ForumServer.reset();
        return app;
    }

    /** Signs in on the test thread, as the account screen does with stored credentials. */
    static void signIn(ApplicationContext app, String name) throws Exception {
        // The order matters: the config is loaded before signing in, and the user is loaded after
        // it. The password follows the name + "-pass" pattern that the stub's accounts use.
        app.forumManager.loadForumConfig(FORUM);
        app.forumManager.signIn(name, name + "-pass");
        app.forumManager.loadUser(FORUM);
    }

    /** Starts on the home list and taps the forum module. */
    static MainActivity openForum() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Touch.tap(MainActivityTest.homeRow(activity, "Tipsters Forum"));
        Wait.forTasks();
        settle();
        return activity;
    }

    /** Lets animations and layout passes finish. */
    static void settle() {
        // Advances the main looper by one second, running everything posted up to then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** The texts of the views with id under view, in order. */
    static List<String> texts(View view, int id) {
        List<String> texts = new ArrayList<>();
        collect(view, id, texts);
        return texts;
    }

    static List<String> rows(View card) {
        return texts(card, R.id.row_label);
    }

    /**
     * Walks the tree depth-first in pre-order, so texts come in layout order. A view with a
     * matching id must be a TextView, or the cast throws.
     */
    static void collect(View view, int id, List<String> texts) {
        if (view.getId() == id) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), id, texts);
            }
        }
    }

    /** Taps the card's row with the label. */
    static void tap(View card, String label) {
        // Labels are compared exactly, and only the first matching row is tapped; if no row
        // matches, the test fails with AssertionError.
        for (View row : rowViews(card)) {
            if (((TextView) row.findViewById(R.id.row_label)).getText().toString().equals(label)) {
                Touch.tap(row);
                return;
            }
        }
        throw new AssertionError("no row " + label);
    }

    static List<View> rowViews(View card) {
        List<View> rows = new ArrayList<>();
        // The card's second child is taken as the group of rows, and each of its direct children
        // counts as one row.
        ViewGroup list = (ViewGroup) ((ViewGroup) card).getChildAt(1);
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        return rows;
    }
}
