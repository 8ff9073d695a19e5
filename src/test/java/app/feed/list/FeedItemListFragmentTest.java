/*
 * Drives FeedItemListFragment end to end through MainActivity. setUp starts StubServer, syncs
 * every feed into the database and waits for those tasks before it builds the activity, so each
 * test starts with the server's items stored. The helpers open a module, or show a fragment with
 * given arguments, then call settle to run the main looper and the background queue until both are
 * quiet, and then fetch the fragment tagged ContentFrameFragment. Assertions compare the adapter's
 * entries, where null stands for the header or an ad slot, and Touch acts on rows, menus, sheets
 * and snackbars through real hit testing.
 */
package app.feed.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.SearchManager;
import android.content.DialogInterface;
import android.database.Cursor;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.cursoradapter.widget.SimpleCursorAdapter;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;

import com.appyet.activity.MainActivity;
import com.appyet.activity.MainActivityTest;
import com.appyet.context.ApplicationContext;
import com.appyet.data.FeedItem;
import com.appyet.data.Module;
import com.appyet.exoplayer.ExoDownLoadManger;
import com.appyet.provider.SuggestionProvider;
import com.appyet.exoplayer.DownloadsTest;
import com.betting.tips.prediction.R;
import com.flipboard.bottomsheet.commons.MenuSheetView;
import com.google.android.exoplayer2.offline.Download;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.Icons;
import app.Touch;
import app.Wait;
import app.home.list.FeedItemAdapter;
import app.main.home.HomeSection;
import stub.StubServer;

/**
 * The feed item list as MainActivity opens it, against the feeds of the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedItemListFragmentTest {
    /**
     * The three item titles of module 1, in the order its default sort lists them.
     */
    static final String DERBY = "Derby preview: home win backed";
    static final String CUP = "Both teams to score in the cup tie";
    static final String CAPITAL = "Under 2.5 goals at the capital";

    ApplicationContext app;
    ActivityController<MainActivity> controller;
    MainActivity activity;

    @Before
    public void setUp() throws Exception {
        app = (ApplicationContext) RuntimeEnvironment.getApplication();
        StubServer.start(app.getString(R.string.server_url));
        // The sync runs before the activity exists, so the activity's first query already finds
        // the synced items.
        app.syncManager.syncAll(false);
        Wait.forTasks();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    /**
     * Idle, wait, idle: the first idle lets UI work queue its tasks, and the last one delivers the
     * results that those tasks posted back.
     */
    void settle() {
        shadowOf(Looper.getMainLooper()).idle();
        Wait.forTasks();
        shadowOf(Looper.getMainLooper()).idle();
    }

    FeedItemListFragment content() {
        settle();
        // Returns whichever fragment holds the tag at that moment, so after a replacement it is
        // the new one.
        return (FeedItemListFragment) activity.getSupportFragmentManager().findFragmentByTag("ContentFrameFragment");
    }

    FeedItemListFragment open(long moduleId) {
        // The module is read from the database for its type and guid, which openModule needs as
        // well as the id.
        Module module = app.database.getModule(moduleId);
        activity.openModule(module.getType(), moduleId, module.getGuid(), true, true);
        return content();
    }

    FeedItemListFragment show(Bundle args) {
        Fragment fragment = new FeedItemListFragment();
        fragment.setArguments(args);
        // With null arguments the fragment lists every stored item, as the later tests rely on.
        activity.showContent(fragment, true, false);
        return content();
    }

    /** The list's entries: titles, null for the header and ad slots. */
    static List<String> titles(FeedItemListFragment fragment) {
        List<String> titles = new ArrayList<>();
        for (FeedItem item : fragment.adapter.getItems()) {
            // getItems holds null at the header and ad positions, so an index into this list is
            // also an adapter position.
            titles.add(item == null ? null : item.getTitle());
        }
        return titles;
    }

    @Test
    public void aModuleListShowsItsItemsUnderTheHeaderWithAdSlotsInItsLayout() {
        FeedItemListFragment list = open(1);
        // The header sits at 0 and an ad slot at 2, after the first item; the remaining two items
        // follow.
        assertEquals(Arrays.asList(null, DERBY, null, CUP, CAPITAL), titles(list));
        assertEquals(View.VISIBLE, list.recyclerView.getVisibility());
        assertTrue(list.recyclerView.findViewHolderForAdapterPosition(0) instanceof FeedItemAdapter.ActionBarViewHolder);
        FeedItemAdapter.AdViewHolder ad = (FeedItemAdapter.AdViewHolder) list.recyclerView.findViewHolderForAdapterPosition(2);
        // The ad slot's holder has exactly one child placed in its ad layout.
        assertEquals(1, ad.adViewLayout.getChildCount());
        assertEquals("LIST", list.adapter.layoutStyle);
        // The LIST layout's item holder has no card view, while the CARD_MAGAZINE holder below
        // does.
        assertNull(((FeedItemAdapter.FeedItemViewHolder) list.recyclerView.findViewHolderForAdapterPosition(1)).cardView);

        activity.onBackPressed();
        FeedItemListFragment magazine = open(2);
        assertEquals("CARD_MAGAZINE", magazine.adapter.layoutStyle);
        assertTrue(((FeedItemAdapter.FeedItemViewHolder) magazine.recyclerView.findViewHolderForAdapterPosition(1)).cardView != null);
    }

    @Test
    public void anItemsImageIsItsThumbnailWhereTheFeedHasNoDefaultImage() {
        // Clears the default-image flag on every feed, so rows fall back to their own thumbnails.
        // Ad-free keeps each position equal to the item's order.
        app.database.getWritableDatabase().execSQL("UPDATE Feed SET IsModuleImageDefault = 0");
        app.isAdFree = true;
        FeedItemListFragment list = open(1);
        assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.feeditem_item_thumb).getVisibility());
        // With ads off, position 3 is CAPITAL. Scrolling there first ensures that row is bound
        // before it is read.
        list.recyclerView.scrollToPosition(3);
        settle();
        assertEquals(View.GONE, row(list, 3).findViewById(R.id.feeditem_item_thumb).getVisibility());
    }

    @Test
    public void theSearchIconExpandsTheListsSearchFieldAndNoPlatformSearchDialog() {
        FeedItemListFragment list = open(1);
        // A white icon on the theme's dark blue bar.
        assertEquals(Color.WHITE, Icons.tint(activity.findViewById(R.id.menu_search)));
        click(activity.findViewById(R.id.menu_search));
        // The search field expands in place, so the SearchView is no longer iconified.
        assertFalse(list.searchView.isIconified());
        SearchManager platform = ReflectionHelpers.getField(activity, "mSearchManager");
        // Either the activity never created a SearchManager, or the one it has never made a
        // platform search dialog; in both cases no system search UI opened.
        assertTrue(platform == null || ReflectionHelpers.getField(platform, "mSearchDialog") == null);
    }

    @Test
    public void anAdFreeListHasNoAdSlotsAnEmptyOneShowsTheEmptyViewAndNoArgumentsShowAll() {
        app.isAdFree = true;
        // Without ads there is no null between items; only the header remains.
        assertEquals(Arrays.asList(null, DERBY, CUP, CAPITAL), titles(open(1)));

        FeedItemListFragment starred = open(3);
        // Module 3 has no stored items, so the empty view shows and the list is hidden.
        assertEquals(View.VISIBLE, starred.emptyView.getVisibility());
        assertEquals(View.GONE, starred.recyclerView.getVisibility());

        // 11 entries: the header plus the ten stored items, with ads still off.
        assertEquals(11, titles(show(null)).size());
    }

    @Test
    public void pullToRefreshSyncsTheModuleAndScrollingToTheEndLoadsTheNextPageAlsoAfterTurning() {
        // Empties the items so the list opens on its empty view, and only the refresh can bring
        // them back.
        app.database.getWritableDatabase().execSQL("DELETE FROM FeedItem");
        FeedItemListFragment list = open(1);
        assertEquals(View.VISIBLE, list.emptyView.getVisibility());
        // Called directly rather than by a pull; settle waits for the sync and the reload it
        // causes.
        list.onRefresh();
        settle();
        assertEquals(Arrays.asList(null, DERBY, null, CUP, CAPITAL), titles(list));

        List<FeedItem> more = new ArrayList<>();
        // 99 extra items dated 0 to 98 seconds after the epoch, older than the synced ones, so
        // they follow them in the default order with Old tip 98 first.
        for (int i = 0; i < 99; i++) {
            FeedItem item = new FeedItem();
            item.setFeed(app.database.getFeeds().get(0));
            item.setGuid("old-" + i);
            item.setTitle("Old tip " + i);
            item.setPubDate(new java.util.Date(i * 1000L));
            more.add(item);
        }
        app.database.addFeedItems(more);
        // Ad-free, so entry counts are the header plus items only.
        app.isAdFree = true;
        // Going back and reopening makes the list load again with the added items.
        activity.onBackPressed();
        list = open(1);
        // 51 entries: the header and the first page of 50 items, out of 102 stored.
        assertEquals(51, list.adapter.getItemCount());
        list.recyclerView.scrollToPosition(50);
        settle();
        // Reaching the end loads the next 50, giving 101 entries. Position k holds Old tip (102 -
        // k) for k from 4 onwards, so position 100 is Old tip 2.
        assertEquals(101, list.adapter.getItemCount());
        assertEquals("Old tip 2", list.adapter.getItem(100).getTitle());

        // Turns to a wide landscape screen; the same fragment has to keep paging after the
        // configuration change.
        RuntimeEnvironment.setQualifiers("w800dp-h400dp-land");
        controller.configurationChange(app.getResources().getConfiguration());
        list.recyclerView.scrollToPosition(100);
        settle();
        // The last page holds the 2 remaining items, for 103 entries: the header, 3 synced items
        // and 99 added ones, with Old tip 0 at 102.
        assertEquals(103, list.adapter.getItemCount());
        assertEquals("Old tip 0", list.adapter.getItem(102).getTitle());
        Touch.drag(list.recyclerView, 300);
        settle();
        // Checks that the row bound at 102 after the drag shows that item's title, not stale text
        // from a reused holder.
        assertEquals("Old tip 0", ((TextView) row(list, 102).findViewById(R.id.feeditem_item_title)).getText().toString());
    }

    @Test
    public void searchSavesTheQueryAndListsTheMatchesAndASuggestionSubmitsAgain() {
        // Submitting replaces the content with a search list for the query.
        open(1).onQueryTextSubmit("cup");
        FeedItemListFragment search = content();
        // The header, the one matching item, then a null slot.
        assertEquals(Arrays.asList(null, CUP, null), titles(search));
        assertEquals("cup", activity.getSupportActionBar().getTitle());

        // The recent searches, as the search field's suggestions show them.
        Cursor recent = app.getContentResolver().query(Uri.parse("content://" + SuggestionProvider.AUTHORITY + "/search_suggest_query"),
                null, null, new String[]{""}, null);
        // One saved query: the submit above stored it through SuggestionProvider.
        assertEquals(1, recent.getCount());
        // The adapter is supplied here, so suggestion 0 is the row that the query above returned.
        search.searchView.setSuggestionsAdapter(new SimpleCursorAdapter(app, android.R.layout.simple_list_item_1, recent,
                new String[]{SearchManager.SUGGEST_COLUMN_TEXT_1}, new int[]{android.R.id.text1}, 0));
        search.searchView.onActionViewExpanded();
        // Clicking the suggestion submits it again, which puts a new fragment in the content
        // frame.
        search.onSuggestionClick(0);
        FeedItemListFragment again = content();
        assertTrue(again != search);
        assertEquals(Arrays.asList(null, CUP, null), titles(again));

        // Passing true submits the query, so searching also works from the all-items list.
        show(null).searchView.setQuery("capital", true);
        assertEquals(Arrays.asList(null, CAPITAL, null), titles(content()));
    }

    /**
     * Selects the option item directly, then idles so that any dialog it opens is shown and is the
     * latest one.
     */
    Dialog menu(FeedItemListFragment list, int itemId) {
        list.onOptionsItemSelected(new RoboMenuItem(itemId));
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    void choose(Dialog dialog, int position) {
        ListView entries = ((AlertDialog) dialog).getListView();
        // Only visible rows exist as children, so the entry is scrolled into view first and then
        // found relative to the first visible position.
        entries.setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
        click(entries.getChildAt(position - entries.getFirstVisiblePosition()));
    }

    void click(View view) {
        Touch.tap(view);
        // A tap is followed by settle, so whatever work the click started has finished before the
        // assertions run.
        settle();
    }

    View snackbarAction() {
        // The first snackbar action found in the activity's view tree.
        return activity.findViewById(R.id.snackbar_action);
    }

    @Test
    public void theMenuSortsAndShowsOrHidesReadItems() {
        FeedItemListFragment list = open(1);
        // Entry 1 of the sort dialog reverses the list and is stored as the sort order setting.
        choose(menu(list, R.id.menu_sortby), 1);
        assertEquals(1, app.settings.getArticleSortOrder());
        assertEquals(Arrays.asList(null, CAPITAL, null, CUP, DERBY), titles(list));

        // Marks CUP read directly in the database; after the sort, position 3 is CUP.
        app.database.updateIsRead(list.adapter.getItem(3), true);
        menu(list, R.id.menu_hide_read);
        settle();
        // Hiding read items drops CUP; the ad slot stays at 2.
        assertEquals(Arrays.asList(null, CAPITAL, null, DERBY), titles(list));
        menu(list, R.id.menu_show_read);
        settle();
        assertEquals(Arrays.asList(null, CAPITAL, null, CUP, DERBY), titles(list));
    }

    @Test
    public void markAllReadAsksFirstThenUpdatesTheRowsAndTheHomeBadge() {
        shadowOf(Looper.getMainLooper()).idle();
        // In home row 2, the thumb wrap's second child is the unread badge; it reads 3 before
        // anything is marked.
        TextView badge = (TextView) ((ViewGroup) activity.homeList.findViewHolderForAdapterPosition(2).itemView
                .findViewById(R.id.home_item_thumb_wrap)).getChildAt(1);
        assertEquals("3", badge.getText().toString());
        assertEquals(View.VISIBLE, badge.getVisibility());
        FeedItemListFragment list = open(1);
        // The home item is taken before marking, so the check below sees that same object after it
        // is updated.
        HomeSection.HomeItem home = activity.homeSection.items.get(2);
        click(((AlertDialog) menu(list, R.id.menu_mark_all_read)).getButton(DialogInterface.BUTTON_POSITIVE));
        // Positions 1, 3 and 4 are the module's three items; 2 is the ad slot.
        assertTrue(list.adapter.getItem(1).getIsRead() && list.adapter.getItem(3).getIsRead() && list.adapter.getItem(4).getIsRead());
        assertNull(home.badgeText);

        FeedItemListFragment all = show(null);
        click(((AlertDialog) menu(all, R.id.menu_mark_all_read)).getButton(DialogInterface.BUTTON_POSITIVE));
        for (FeedItem item : all.adapter.getItems()) {
            // Null entries are the header or ad slots, and all others must be read.
            assertTrue(item == null || item.getIsRead());
        }
    }

    @Test
    public void deleteAllKeepsStarredItemsAndUndoBringsTheOthersBack() {
        FeedItemListFragment list = open(1);
        // Stars DERBY, the item at position 1, so that delete-all leaves it.
        app.database.updateIsStar(list.adapter.getItem(1).getFeedItemId(), true);
        // The confirm dialog's own confirm_button is pressed, not an AlertDialog button.
        click(menu(list, R.id.menu_delete_all).findViewById(R.id.confirm_button));
        assertEquals(Arrays.asList(null, DERBY, null), titles(list));
        click(snackbarAction());
        // Undo restores the deleted items in their earlier places.
        assertEquals(Arrays.asList(null, DERBY, null, CUP, CAPITAL), titles(list));

        // After the undo, position 3 is CUP again; only that item is marked read.
        app.database.updateIsRead(list.adapter.getItem(3), true);
        click(menu(list, R.id.menu_deleteallread).findViewById(R.id.confirm_button));
        // Delete-all-read removes only CUP and keeps the unread CAPITAL.
        assertEquals(Arrays.asList(null, DERBY, null, CAPITAL), titles(list));
    }

    @Test
    public void theLayoutPickerSwitchesTheLayoutAndKeepsIt() {
        FeedItemListFragment list = open(1);
        // Entry 11 of the layout dialog selects GRID.
        choose(menu(list, R.id.menu_layout), 11);
        assertEquals("GRID", list.adapter.layoutStyle);
        assertEquals(3, ((GridLayoutManager) list.recyclerView.getLayoutManager()).getSpanCount());
        // The choice is written to the module's row, so it persists after this screen closes.
        assertEquals("GRID", app.database.getModule(1).getLayout());
        // In the grid, the ad slot comes after the three items instead of at 2.
        assertEquals(Arrays.asList(null, DERBY, CUP, CAPITAL, null), titles(list));
    }

    View row(FeedItemListFragment list, int position) {
        // Only positions that are currently bound have a holder; any other position gives null and
        // this line throws.
        return list.recyclerView.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The entries of the item sheet that a long press shows. */
    List<TextView> sheet(FeedItemListFragment list, int position) {
        // A long press shows the item sheet as a dialog, which is then the latest dialog.
        Touch.longPress(row(list, position));
        List<TextView> entries = new ArrayList<>();
        collect(ShadowDialog.getLatestDialog().getWindow().getDecorView(), entries);
        return entries;
    }

    static void collect(View view, List<TextView> entries) {
        // A MenuSheetView's children are taken as entries and not searched further; any other
        // group is searched depth first.
        if (view instanceof MenuSheetView) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                entries.add((TextView) ((ViewGroup) view).getChildAt(i));
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), entries);
            }
        }
    }

    static List<String> texts(List<TextView> entries) {
        List<String> texts = new ArrayList<>();
        for (TextView entry : entries) {
            texts.add(entry.getText().toString());
        }
        return texts;
    }

    void tap(List<TextView> entries, String text) {
        for (TextView entry : entries) {
            if (entry.getText().toString().equals(text)) {
                click(entry);
                return;
            }
        }
        // Fails with the entries that were offered when no entry matches the text.
        throw new AssertionError(text + " not in " + texts(entries));
    }

    @Test
    public void tappingAnItemOpensItsLinkAndItsSheetStarsAndDeletesWithUndo() {
        FeedItemListFragment list = open(1);
        Touch.tap(row(list, 1));
        // A plain tap starts an ACTION_VIEW activity for the item's link on the server.
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(app.getString(R.string.server_url) + "/tips/derby", view.getDataString());

        List<TextView> sheet = sheet(list, 1);
        assertEquals(Arrays.asList("Star / unstar", "Read / unread", "Delete"), texts(sheet));
        tap(sheet, "Star / unstar");
        // The item is read back from the database, so the star is checked in storage and then on
        // the row.
        assertTrue(app.database.getCurrentFeedItems(list.adapter.getItems()).get(0).getIsStar());
        assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.feeditem_item_star).getVisibility());

        // Deleting CUP from its own sheet removes it from the list at once.
        tap(sheet(list, 3), "Delete");
        assertEquals(Arrays.asList(null, DERBY, null, CAPITAL), titles(list));
        click(snackbarAction());
        // Half a second of looper time passes before settle, for any delayed work that the undo
        // posts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        settle();
        assertEquals(Arrays.asList(null, DERBY, null, CUP, CAPITAL), titles(list));
    }

    @Test
    public void theSheetFollowsTheMetadataAndGoesToTheChannel() {
        FeedItemListFragment list = open(2);
        // The position is found by title, since module 2's order depends on the synced feeds.
        int wire = titles(list).indexOf("Full time: 2-1 in the late game");
        List<TextView> sheet = sheet(list, wire);
        // For this item the sheet offers Go to channel instead of Delete.
        assertEquals(Arrays.asList("Star / unstar", "Read / unread", "Go to channel"), texts(sheet));
        tap(sheet, "Go to channel");
        FeedItemListFragment channel = content();
        assertTrue(channel != list);
        // A new list fragment opens for module 2.
        assertEquals(Long.valueOf(2), channel.moduleId);
    }

    @Test
    public void aMediaItemsSheetPlaysAndDownloadsByDownloadState() {
        FeedItemListFragment list = open(4);
        List<TextView> sheet = sheet(list, 1);
        // A media item's sheet adds a played entry and a Download entry.
        assertEquals(Arrays.asList("Star / unstar", "Read / unread", "Played / not played", "Delete", "Download"), texts(sheet));
        tap(sheet, "Played / not played");
        FeedItem played = app.database.getCurrentFeedItems(list.adapter.getItems()).get(0);
        // Marking as played stores this playback position on the item and also marks it read.
        assertEquals(Integer.valueOf(3723), played.getEnclosureCurrentPosition());
        assertTrue(played.getIsRead());

        tap(sheet(list, 1), "Download");
        // Downloads run on other threads, so the tracker is polled until it knows the item's media
        // URL.
        Wait.until(() -> ExoDownLoadManger.getSingle().getExoDownloadTracker().getDownload(list.adapter.getItem(1).getMediaUrl()) != null);
        sheet = sheet(list, 1);
        // Once a download exists, the sheet shows resume and remove in place of Download.
        assertEquals(Arrays.asList("Star / unstar", "Read / unread", "Played / not played", "Delete", "Resume download", "Remove download"), texts(sheet));
        tap(sheet, "Remove download");
        Wait.until(() -> ExoDownLoadManger.getSingle().getExoDownloadTracker().getDownload(list.adapter.getItem(1).getMediaUrl()) == null);
    }

    @Test
    public void theContextMenuTogglesRead() {
        FeedItemListFragment list = open(1);
        // Opens the row's context menu; the first entry is DERBY's title and entry 1 toggles read.
        row(list, 1).showContextMenu();
        shadowOf(Looper.getMainLooper()).idle();
        android.app.AlertDialog contextMenu = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(DERBY, shadowOf(contextMenu).getTitle().toString());
        shadowOf(contextMenu).clickOnItem(1);
        settle();
        assertTrue(app.database.getCurrentFeedItems(list.adapter.getItems()).get(0).getIsRead());
    }

    @Test
    public void aPreviewListShowsTheItemsParsedFromTheFeedLink() {
        Bundle args = new Bundle();
        // Preview mode lists items parsed from the given link, not from the database, and takes
        // the bar title from PreviewTitle.
        args.putString("DisplayType", "Preview");
        args.putString("PreviewLink", app.getString(R.string.server_url) + "/feeds/league.atom");
        args.putString("PreviewTitle", "League preview");
        FeedItemListFragment preview = show(args);
        assertEquals(Arrays.asList(null, "Leaders drop points at the bottom side", null, "Striker out for a month"), titles(preview));
        // The item's snippet comes from the parsed feed entry.
        assertEquals("A late equaliser", preview.adapter.getItem(1).getSnippet());
        assertEquals("League preview", activity.getSupportActionBar().getTitle());
    }

    @Test
    public void aDownloadedItemsRowShowsItsStateTheDownloadsModuleListsItAndRemovingClearsTheRow() {
        // Prepares the network state the download needs before anything starts.
        DownloadsTest.validateNetwork(app);
        FeedItemListFragment list = open(4);
        View wrap = row(list, 1).findViewById(R.id.exo_media_player_download_wrap);
        assertEquals(View.GONE, wrap.getVisibility());
        // Starts the download of position 1 directly, without going through its sheet.
        list.downloadItemAt(1);
        String url = list.adapter.getItem(1).getMediaUrl();
        Wait.until(() -> {
            Download download = ExoDownLoadManger.getSingle().getExoDownloadTracker().getDownload(url);
            return download != null && download.state == Download.STATE_COMPLETED;
        });
        // One more second of looper time lets the completion reach the adapter and the rows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        settle();
        assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.exo_media_player_download_wrap).getVisibility());
        assertEquals(Download.STATE_COMPLETED, list.adapter.getItem(1).DownloadState);
        // Position 3 has nothing downloaded, so its wrap stays hidden.
        assertEquals(View.GONE, row(list, 3).findViewById(R.id.exo_media_player_download_wrap).getVisibility());

        activity.onBackPressed();
        settle();
        // The download's snackbar has gone from over the home list's last rows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        click(MainActivityTest.homeRow(activity, "Downloads"));
        // The Downloads module lists only the downloaded episode, between two null entries.
        assertEquals(Arrays.asList(null, "Episode 3: the weekend coupon", null), titles(content()));

        activity.onBackPressed();
        FeedItemListFragment again = open(4);
        // Reopening shows the download state again, so the row takes it from the tracker and not
        // from the old adapter.
        assertEquals(View.VISIBLE, row(again, 1).findViewById(R.id.exo_media_player_download_wrap).getVisibility());
        tap(sheet(again, 1), "Remove download");
        Wait.until(() -> ExoDownLoadManger.getSingle().getExoDownloadTracker().getDownload(url) == null);
        settle();
        // Once the tracker drops the download, the row's wrap is hidden again.
        assertEquals(View.GONE, row(again, 1).findViewById(R.id.exo_media_player_download_wrap).getVisibility());
    }

    @Test
    public void scrollingUpHidesTheAppBarAndPlayerAndDownShowsThem() {
        FeedItemListFragment list = show(null);
        // The finger moves up 300, which moves the content up; the app bar and the player both
        // hide.
        Touch.drag(list.recyclerView, 300);
        assertFalse(activity.isAppBarVisible());
        assertFalse(app.mediaManager.isPlayerShown);
        // A 200 drag the other way shows them again.
        Touch.drag(list.recyclerView, -200);
        assertTrue(activity.isAppBarVisible());
        assertTrue(app.mediaManager.isPlayerShown);
    }

    @Test
    public void turningTheDeviceRelaysOutTheListForTheNewWidth() {
        FeedItemListFragment list = open(1);
        // One column before turning.
        assertEquals(1, ((GridLayoutManager) list.recyclerView.getLayoutManager()).getSpanCount());
        RuntimeEnvironment.setQualifiers("w800dp-h400dp-land");
        controller.configurationChange(app.getResources().getConfiguration());
        settle();
        // Two columns at 800dp wide, with the ad slot moved to position 3, after the first two
        // items.
        assertEquals(2, ((GridLayoutManager) list.recyclerView.getLayoutManager()).getSpanCount());
        assertEquals(Arrays.asList(null, DERBY, CUP, null, CAPITAL), titles(list));
    }
}
