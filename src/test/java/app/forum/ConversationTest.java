/*
 * Drives the forum conversation list screen and its ForumConversationBoxFragment against the stub
 * forum server. Each test starts a fresh server, usually signs in directly through forumManager,
 * and then opens the screen either from the account card or straight from an Intent. The helpers
 * wrap a rule that every UI step follows: run Wait.forTasks and ForumFixture.settle so background
 * loads finish and the main looper runs before anything is asserted. The tests cover paging,
 * reloading after a new conversation or a refresh, selection, the empty state, a refused later
 * page and the signed-out state.
 */
package app.forum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.appyet.activity.MainActivity;
import com.appyet.activity.forum.ForumConversationActivity;
import com.appyet.activity.forum.ForumNewConversationActivity;
import com.appyet.activity.forum.ForumSignInActivity;
import com.appyet.context.ApplicationContext;
import com.betting.tips.prediction.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.Icons;
import app.Touch;
import app.Wait;
import app.forum.account.ForumConversationBoxFragment;
import stub.ForumServer;

@RunWith(RobolectricTestRunner.class)
public class ConversationTest {
    ApplicationContext app;

    @Before
    public void setUp() throws Exception {
        app = ForumFixture.startServer();
    }

    /** Opens the conversations as the forum module's account card does. */
    static ForumConversationActivity open() {
        MainActivity main = ForumFixture.openForum();
        // Tapping the row only records the started Intent in Robolectric; the activity is then
        // built by hand from that Intent.
        ForumFixture.tap(main.findViewById(R.id.card_account), "Conversations");
        return open(shadowOf(main).getNextStartedActivity());
    }

    static ForumConversationActivity open(Intent intent) {
        // setup() runs the activity's creation lifecycle; the list loads in a background task, so
        // the helper waits for tasks and then settles the looper.
        ForumConversationActivity activity = Robolectric.buildActivity(ForumConversationActivity.class, intent).setup().get();
        Wait.forTasks();
        ForumFixture.settle();
        return activity;
    }

    static ForumConversationBoxFragment box(ForumConversationActivity activity) {
        // The fragment is looked up by the tag "ForumFragment"; the cast fails if another fragment
        // holds that tag.
        return (ForumConversationBoxFragment) activity.getSupportFragmentManager().findFragmentByTag("ForumFragment");
    }

    /** The text of view id in the first conversation row (below the list's header). */
    static String first(ForumConversationActivity activity, int id) {
        ListView list = activity.findViewById(R.id.list);
        // Child 0 is the list's header, so child 1 is the first conversation; getChildAt counts
        // only rows that are laid out.
        return ((TextView) list.getChildAt(1).findViewById(id)).getText().toString();
    }

    static void scrollToEnd(ForumConversationActivity activity) {
        ListView list = activity.findViewById(R.id.list);
        // Selecting the last position brings the list to its end, which starts the next page load.
        // The first settle lets that request start, Wait.forTasks finishes it, and the second
        // settle lays out the new rows.
        list.setSelection(list.getCount() - 1);
        ForumFixture.settle();
        Wait.forTasks();
        ForumFixture.settle();
    }

    @Test
    public void pagesUntilAShortPageWithAuthorsFromTheParticipants() throws Exception {
        ForumFixture.signIn(app, "alice");
        ForumConversationActivity activity = open();
        ForumConversationBoxFragment box = box(activity);
        // The first page holds 20 rows, and the first row's author is taken from the participants.
        assertEquals(20, box.adapter.getCount());
        assertEquals("Weekend accumulator", first(activity, R.id.conversationtitle));
        assertEquals("bob", first(activity, R.id.conversationauthor));

        scrollToEnd(activity);
        // The second page adds only 2 rows, a short page, so the loading footer is removed.
        assertEquals(22, box.adapter.getCount());
        assertEquals(0, box.listView.getFooterViewsCount());
        // A further scroll to the end requests nothing more: page stays 1 and the count stays 22.
        scrollToEnd(activity);
        assertEquals(1, box.page);
        assertEquals(22, box.adapter.getCount());
    }

    @Test
    public void aNewConversationAndRefreshReloadFromTheFirstPageAndPageAgain() throws Exception {
        ForumFixture.signIn(app, "alice");
        ForumConversationActivity activity = open();
        scrollToEnd(activity);
        assertEquals(22, box(activity).adapter.getCount());
        Touch.tap(activity.findViewById(R.id.menu_new_conversation));
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        // The new-conversation screen is started for a result with request code 8 and carries the
        // module id.
        assertEquals(8, request.requestCode);
        assertEquals(ForumFixture.FORUM, request.intent.getLongExtra("ARG_MODULE_ID", 0));

        ForumNewConversationActivity compose = Robolectric.buildActivity(ForumNewConversationActivity.class, request.intent).setup().get();
        compose.recipientView.setText("bob");
        compose.titleView.setText("Saturday picks");
        compose.messageView.setText("Who do you fancy?");
        Touch.tap(compose.findViewById(R.id.forum_send_button));
        Wait.forTasks();
        assertTrue(compose.isFinishing());
        // The compose screen finishes with result code 1 after the send task completes.
        assertEquals(1, shadowOf(compose).getResultCode());

        // The result is handed back by hand with the same code; the list then reloads from the
        // first page, so the new conversation is on top and the count falls back to 20.
        shadowOf(activity).receiveResult(request.intent, 1, null);
        Wait.forTasks();
        ForumFixture.settle();
        assertEquals("Saturday picks", first(activity, R.id.conversationtitle));
        assertEquals(20, box(activity).adapter.getCount());
        scrollToEnd(activity);
        // Paging again gives 23, the earlier 22 plus the new conversation.
        assertEquals(23, box(activity).adapter.getCount());

        // The server's data is changed directly, so only a real reload can show the new title.
        ForumServer.data.conversations.get(0).title = "Sunday picks";
        Touch.tap(activity.findViewById(R.id.menu_refresh));
        Wait.forTasks();
        ForumFixture.settle();
        assertEquals("Sunday picks", box(activity).adapter.getItem(0).title);
        scrollToEnd(activity);
        // After the refresh, paging reaches 23 again, which shows that the refresh reset the
        // paging as well as the rows.
        assertEquals(23, box(activity).adapter.getCount());
    }

    @Test
    public void selectingAConversationShowsIt() throws Exception {
        ForumFixture.signIn(app, "alice");
        ForumConversationActivity activity = open();
        ListView list = activity.findViewById(R.id.list);
        // Child 2 is the second conversation, because child 0 is the header. Selecting it opens a
        // dialog with the message and sets forumState.currentConversation.
        Touch.tap(list.getChildAt(2));
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("Thoughts on derby odds?", message.getText().toString());
        assertEquals("Derby odds", app.forumState.currentConversation.title);
    }

    @Test
    public void noConversationsShowsTheEmptyView() throws Exception {
        // Signed in as carol, for whom the stub server returns no conversations, so the empty view
        // replaces the list.
        ForumFixture.signIn(app, "carol");
        ForumConversationActivity activity = open();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.list).getVisibility());
    }

    @Test
    public void aRefusedLaterPageKeepsTheRowsAndTheLoadingRowTakesItsOwnTap() throws Exception {
        ForumFixture.signIn(app, "alice");
        ForumConversationActivity activity = open();
        // Clearing the server's sessions makes it refuse the next page with its sign-in message.
        ForumServer.sessions.clear();
        scrollToEnd(activity);
        assertEquals("Please sign in first.", ShadowToast.getTextOfLatestToast());
        ListView list = activity.findViewById(R.id.list);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.empty).getVisibility());
        // The failed page leaves the 20 loaded rows in place, with the list still shown and the
        // empty view hidden.
        assertEquals(20, box(activity).adapter.getCount());

        // The loading footer stays as the last child; tapping it must not open the conversation
        // dialog that a normal row opens.
        assertSame(box(activity).footerView, list.getChildAt(list.getChildCount() - 1));
        Touch.tap(box(activity).footerView);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void signedOutShowsTheServersMessageAndNewOpensSignIn() {
        // Opened straight from an Intent with no sign-in, so the first load is refused and the
        // server's message is shown as a toast.
        ForumConversationActivity activity = open(new Intent().putExtra("ARG_MODULE_ID", ForumFixture.FORUM));
        assertEquals("Please sign in first.", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty).getVisibility());
        // White icons on the theme's dark blue bar.
        assertEquals(Color.WHITE, Icons.tint(activity.findViewById(R.id.menu_refresh)));
        assertEquals(Color.WHITE, Icons.tint(activity.findViewById(R.id.menu_new_conversation)));
        // While signed out, New starts the sign-in screen as a plain start, not for a result.
        Touch.tap(activity.findViewById(R.id.menu_new_conversation));
        assertEquals(ForumSignInActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
