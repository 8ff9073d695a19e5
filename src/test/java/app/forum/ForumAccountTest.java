/*
 * Checks the forum module's account and forum cards on MainActivity, the sign-in and sign-out
 * flows, and the search menu item, all against the stub forum server. Tests set
 * ForumServer.data.config flags or stored credentials before ForumFixture.openForum runs. They
 * then tap rows by label and read the Intent that Robolectric recorded. Started screens are built
 * from those Intents, and their results are fed back to MainActivity by hand with receiveResult.
 * The helper next checks both the target screen and the ARG_MODULE_ID extra.
 */
package app.forum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import com.appyet.activity.MainActivity;
import com.appyet.activity.MainActivityTest;
import com.appyet.activity.forum.ForumConversationActivity;
import com.appyet.activity.forum.ForumPeopleActivity;
import com.appyet.activity.forum.ForumProfileActivity;
import com.appyet.activity.forum.ForumSearchActivity;
import com.appyet.activity.forum.ForumSignInActivity;
import com.appyet.activity.forum.ForumSignUpActivity;
import com.appyet.activity.forum.ForumStatisticsActivity;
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

import java.util.Arrays;
import java.util.concurrent.CountDownLatch;

import app.Touch;
import app.Wait;
import app.util.AsyncTaskBase;
import app.model.forum.ForumModule;
import stub.ForumServer;

@RunWith(RobolectricTestRunner.class)
public class ForumAccountTest {
    ApplicationContext app;

    @Before
    public void setUp() throws Exception {
        app = ForumFixture.startServer();
    }

    static String header(View card) {
        return ((TextView) card.findViewById(R.id.card_header_title)).getText().toString();
    }

    /**
     * getNextStartedActivity removes the Intent it returns, so calls to next must follow the order
     * of the taps; it asserts the screen class and that the module id equals FORUM.
     */
    static Intent next(Activity activity, Class<?> screen) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        assertEquals(ForumFixture.FORUM, intent.getLongExtra("ARG_MODULE_ID", 0));
        return intent;
    }

    @Test
    public void openingTheForumShowsAccountAndLinkCardsPerFlags() {
        // With the people flag off, the forum card lists only Statistics.
        ForumServer.data.config.put("people", false);
        MainActivity activity = ForumFixture.openForum();
        View account = activity.findViewById(R.id.card_account);
        assertEquals(Arrays.asList("Sign in", "Sign up"), ForumFixture.rows(account));
        assertEquals("Account", header(account));
        assertEquals(Arrays.asList("Statistics"), ForumFixture.rows(activity.findViewById(R.id.card_forum)));
        // The home list is hidden while the forum is shown; pressing back pops the forum and shows
        // the list again.
        assertEquals(View.GONE, activity.homeList.getVisibility());

        activity.getOnBackPressedDispatcher().onBackPressed();
        ForumFixture.settle();
        assertEquals(View.VISIBLE, activity.homeList.getVisibility());
    }

    @Test
    public void signingInListsTheUsersRowsUnderHisName() {
        // With the message flag on, the signed-in card lists Messages first.
        ForumServer.data.config.put("message", true);
        MainActivity activity = ForumFixture.openForum();
        ForumFixture.tap(activity.findViewById(R.id.card_account), "Sign in");
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        // Sign in is started for a result with request code 3.
        assertEquals(3, request.requestCode);
        assertEquals(ForumFixture.FORUM, request.intent.getLongExtra("ARG_MODULE_ID", 0));

        ForumSignInActivity signIn = Robolectric.buildActivity(ForumSignInActivity.class, request.intent).setup().get();
        signIn.userNameView.setText("alice");
        signIn.passwordView.setText("alice-pass");
        Touch.tap(signIn.findViewById(R.id.forum_sign_in_button));
        Wait.forTasks();
        // A successful sign-in finishes the screen with RESULT_OK and stores the user name in
        // settings for this module.
        assertTrue(signIn.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(signIn).getResultCode());
        assertEquals("alice", app.settings.getForumUserName(signIn.module));

        // The result is passed back by hand; the card then reloads and shows the user's name as
        // its header, with the signed-in rows below it.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, null);
        Wait.forTasks();
        ForumFixture.settle();
        View account = activity.findViewById(R.id.card_account);
        assertEquals("alice", header(account));
        assertEquals(Arrays.asList("Messages", "Conversations", "Profile", "Sign out"), ForumFixture.rows(account));
        // After the reload the content frame fragment is the active one.
        assertSame(activity.getSupportFragmentManager().findFragmentByTag("ContentFrameFragment"), activity.activeFragment);
    }

    @Test
    public void signInChecksFieldsAndShowsTheServersRefusal() {
        Intent intent = new Intent().putExtra("ARG_MODULE_ID", ForumFixture.FORUM);
        ForumSignInActivity signIn = Robolectric.buildActivity(ForumSignInActivity.class, intent).setup().get();
        // With the user name empty, the field shows Required and no request is sent, so no toast
        // appears.
        signIn.passwordView.setText("x");
        Touch.tap(signIn.findViewById(R.id.forum_sign_in_button));
        assertEquals("Required", signIn.userNameView.getError().toString());
        assertNull(ShadowToast.getLatestToast());

        signIn.userNameView.setText("alice");
        // A wrong password brings the server's refusal as a toast. The screen stays open, nobody
        // is signed in and no user name is stored.
        signIn.passwordView.setText("wrong");
        Touch.tap(signIn.findViewById(R.id.forum_sign_in_button));
        Wait.forTasks();
        assertEquals("Wrong user name or password.", ShadowToast.getTextOfLatestToast());
        assertFalse(signIn.isFinishing());
        assertFalse(app.forumManager.isSignedIn());
        assertNull(app.settings.getForumUserName(signIn.module));
    }

    @Test
    public void signedOutRowsStartTheirScreens() {
        MainActivity activity = ForumFixture.openForum();
        ForumFixture.tap(activity.findViewById(R.id.card_account), "Sign up");
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        // Sign up is started for a result with request code 7, while People and Statistics are
        // plain starts.
        assertEquals(7, request.requestCode);
        assertEquals(ForumSignUpActivity.class.getName(), request.intent.getComponent().getClassName());
        // People is listed here because the config keeps its default.
        ForumFixture.tap(activity.findViewById(R.id.card_forum), "People");
        next(activity, ForumPeopleActivity.class);
        ForumFixture.tap(activity.findViewById(R.id.card_forum), "Statistics");
        next(activity, ForumStatisticsActivity.class);
    }

    @Test
    public void signedInRowsStartTheirScreensAndSignOutClearsEverything() {
        ForumModule module = app.forumManager.getForumModule(ForumFixture.FORUM);
        app.settings.setForumUserName(module, "alice");
        app.settings.setForumPassword(module, "alice-pass");
        MainActivity activity = ForumFixture.openForum();
        ForumFixture.tap(activity.findViewById(R.id.card_account), "Conversations");
        next(activity, ForumConversationActivity.class);
        ForumFixture.tap(activity.findViewById(R.id.card_account), "Profile");
        Intent profile = next(activity, ForumProfileActivity.class);
        assertEquals("alice", profile.getStringExtra("ARG_USER_NAME"));
        // The profile Intent carries the user's name and the server's id as strings.
        assertEquals("1", profile.getStringExtra("ARG_USER_ID"));
        assertEquals(1, ForumServer.sessions.size());

        ForumFixture.tap(activity.findViewById(R.id.card_account), "Sign out");
        // Sign out asks for confirmation first; only the positive button goes on.
        Touch.tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        Wait.forTasks();
        ForumFixture.settle();
        // Signing out clears the stored name and password, ends the server session and brings back
        // the signed-out rows.
        assertNull(app.settings.getForumUserName(module));
        assertNull(app.settings.getForumPassword(module));
        assertTrue(ForumServer.sessions.isEmpty());
        assertEquals(Arrays.asList("Sign in", "Sign up"), ForumFixture.rows(activity.findViewById(R.id.card_account)));
        // One back stack entry remains, the forum itself.
        assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());
    }

    static MenuItem searchItem(MainActivity activity) {
        // The item is looked up in the toolbar's menu on every call instead of being kept, so each
        // check reads the current menu.
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_search);
    }

    @Test
    public void searchShowsOnceTheConfigArrivesOpensTheSearchScreenAndCollapses() throws Exception {
        // The forum's answers wait until the menu is first built.
        CountDownLatch server = new CountDownLatch(1);
        // This task blocks the serial executor until countDown. Because it is queued first, the
        // forum's loads wait behind it, which lets the test see the menu before the config
        // arrives. If countDown were never reached, every later task would hang.
        AsyncTaskBase.SERIAL_EXECUTOR.execute(() -> {
            try {
                server.await();
            } catch (InterruptedException e) {
                // An interrupt while waiting fails the test.
                throw new AssertionError(e);
            }
        });
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The home row is tapped directly instead of through openForum, because openForum waits
        // for tasks, and the tasks are blocked here.
        Touch.tap(MainActivityTest.homeRow(activity, "Tipsters Forum"));
        ForumFixture.settle();
        assertFalse(searchItem(activity).isVisible());
        // Releasing the latch lets the queued forum loads run; the menu then shows search.
        server.countDown();
        Wait.forTasks();
        ForumFixture.settle();

        MenuItem item = searchItem(activity);
        assertTrue(item.isVisible());
        item.expandActionView();
        ((SearchView) item.getActionView()).setQuery("odds", true);
        Intent search = next(activity, ForumSearchActivity.class);
        assertEquals("odds", search.getStringExtra("ARG_SEARCH_QUERY"));
        assertFalse(item.isActionViewExpanded());
    }

    @Test
    public void searchIsHiddenFromGuestsWhenTheForumSaysSo() {
        // With guest_search off, a signed-out user never sees the search item.
        ForumServer.data.config.put("guest_search", false);
        assertFalse(searchItem(ForumFixture.openForum()).isVisible());
    }
}
