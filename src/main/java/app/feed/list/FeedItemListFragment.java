/*
 * Shows feed items in a paged RecyclerView for a module, feed group, query, search, preview link,
 * downloads or all items, as the fragment arguments choose. onActivityCreated parses the arguments
 * and starts a RefreshTask. That task loads the first page off the main thread, pads it with null
 * spacer slots and a leading null, and lets applyLayout build the adapter and GridLayoutManager
 * for the layout. Reaching the end of the list runs ItemLoadTask for another 50 items. Star, read,
 * played and delete actions run as background tasks that write the database, then update the list.
 * While resumed, updateVisibleItems polls each second for download and playback changes.
 */
package app.feed.list;

import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SearchRecentSuggestionsProvider;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.provider.SearchRecentSuggestions;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import androidx.fragment.app.FragmentTransaction;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.appyet.activity.MainActivity;
import com.appyet.context.ApplicationContext;
import com.appyet.data.Feed;
import com.appyet.data.FeedItem;
import com.appyet.exoplayer.DownloadTracker;
import com.appyet.exoplayer.ExoDownLoadManger;
import com.appyet.metadata.MetadataModule;
import com.appyet.metadata.MetadataModuleFeed;
import com.appyet.metadata.MetadataModuleFeedSql;
import com.appyet.view.BottomSheetBehaviorEx;
import com.appyet.view.MultiSwipeRefreshLayout;
import com.appyet.view.observablescrollview.ObservableRecyclerView;
import com.appyet.view.observablescrollview.ObservableScrollViewCallbacks;
import com.appyet.view.observablescrollview.ScrollState;
import com.betting.tips.prediction.R;
import com.flipboard.bottomsheet.commons.MenuSheetView;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.offline.Download;
import com.google.android.exoplayer2.offline.DownloadRequest;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;

import app.settings.FeedSettings;
import app.util.AsyncTaskBase;
import app.util.DensityUtils;
import app.feed.core.TitleUtils;
import app.util.ViewTintUtils;
import app.feed.data.FeedGroupData;
import app.feed.db.ConfigurationHelper;
import app.feed.dialog.DialogEventListener;
import app.feed.dialog.MenuBottomSheetDialog;
import app.home.list.FeedItemAdapter;
import app.feed.parser.xml.AtomParser;
import app.feed.parser.xml.FeedParseResult;
import app.feed.parser.xml.RdfParser;
import app.feed.parser.xml.RssParser;
import app.feed.receiver.DownloadReceiver;
import app.feed.receiver.ListCallbacks;
import app.util.ColorUtils;
import app.util.ErrorLogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Serves as its own listener for swipe refresh, search, scroll gestures, dialog events and layout
 * choices, and hands opened items to the host through OnItemQueryListener.
 */
public class FeedItemListFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, ListCallbacks,
		SearchView.OnQueryTextListener, SearchView.OnSuggestionListener, SearchView.OnCloseListener, ObservableScrollViewCallbacks, DialogEventListener, PlaybackSpeedFragment.OnSpeedChangedListener {

	public static final Uri PLACEHOLDER_IMAGE_URI = Uri.parse("assets://html/pixel.webp");
	public TextView emptyView;
	public ObservableRecyclerView recyclerView;
	/**
	 * Stays null only when no DisplayType argument was given. Otherwise it is set from
	 * args.getLong, which yields 0 when no ModuleId key was put, so a search opened without a
	 * module still ends up with a non-null 0 here.
	 */
	public Long moduleId = null;
	/**
	 * Looked up from modulesById on every RefreshTask run. In Preview mode it is replaced by a
	 * blank Module, so layout-dependent code sees an empty layout name and fills in the default.
	 */
	public com.appyet.data.Module module;
	public MainActivity mainActivity;
	/**
	 * Picks which query RefreshTask, ItemLoadTask and DeleteAllTask run. The "Feed" argument maps
	 * to Module as well, and a missing DisplayType argument gives All.
	 */
	public FeedSettings.DisplayType displayType;
	/**
	 * Number of rows the first load covers and the offset at which ItemLoadTask starts.
	 * RefreshTask sets it to 50, or to the current adapter count when that is larger, so a refresh
	 * reloads as much as was already shown.
	 */
	public long pageSize;
	public boolean hideTabStrip = true;
	public AppBarLayout appBarLayout;
	public RelativeLayout tabFrame;
	public TabLayout tabLayout;
	public ApplicationContext appContext;
	public EndlessScrollListener scrollListener;
	public MultiSwipeRefreshLayout swipeRefresh;
	public SearchView searchView;
	public MenuItem searchMenuItem = null;
	/**
	 * Both pause flags are only written to and read back from the saved instance state.
	 */
	public boolean pauseOnScroll = false;
	public boolean pauseOnFling = true;
	public DownloadReceiver downloadReceiver;
	/**
	 * Counts pending spinner requests. showRefreshDelayed raises it and scheduleRefreshStop zeroes
	 * it, and the delayed show only takes effect if it is still above 0 after 500 ms.
	 */
	public int refreshCounter = 0;
	/**
	 * Id of the first fully visible item, captured in onConfigurationChanged. scrollToSavedItem
	 * looks for it and always clears it afterwards.
	 */
	public Long scrollFeedItemId;
	/**
	 * Both maps are created once and refilled by each RefreshTask. feedsById is also published to
	 * appContext.feedRegistry, where the Preview path adds a synthetic feed under id -1.
	 */
	public Hashtable<Long, com.appyet.data.Module> modulesById;
	public Hashtable<Long, Feed> feedsById;
	public int loadedCount = 0;
	public int orientation = -1;
	/**
	 * Its item list holds null entries, a leading null and the spacer slots from insertSpacers, so
	 * every lookup by position has to allow for a null item.
	 */
	public FeedItemAdapter adapter;
	/**
	 * Saved layout manager state. applyLayout restores it into the next GridLayoutManager it
	 * creates and then clears it, so it is applied at most once.
	 */
	public Parcelable listState;
	/**
	 * The three sizes are set in onCreate. horizontalPaddingPx is 0, which makes the column
	 * thresholds in applyLayout and insertSpacers 660 dp and 980 dp.
	 */
	public int cardWidthPx;
	public int horizontalPaddingPx;
	public int gridSpacingPx;
	/**
	 * At most one page load runs at a time. onLoadMore only creates a new task when this is null,
	 * pending or finished.
	 */
	public ItemLoadTask itemLoadTask = null;
	public String searchTerm;
	public OnItemQueryListener listener;
	public TextView appBarSearchView;
	public boolean isPaused = false;
	/**
	 * Carries only the first updateVisibleItems run after onResume. Each later run is posted on
	 * the fragment's view instead, which is why onPause clears both.
	 */
	public Handler refreshHandler = new Handler();
	/**
	 * A single shared instance, so that removeCallbacks in onPause can find the posts made with
	 * it.
	 */
	public final Runnable refreshRunnable = new Runnable() {
		@Override
		public void run() {
			updateVisibleItems();
		}
	};
	/**
	 * Both task fields keep refresh and reload runs from overlapping. Each is set back to null at
	 * the end of its onPostExecute.
	 */
	public ReloadTask reloadTask;
	public RefreshTask refreshTask;

	/**
	 * Counts the pages appended since the last refresh. RefreshTask resets it to 0 and
	 * ItemLoadTask raises it before it queries.
	 */
	public int pageIndex = 0;
	/**
	 * Set once a page comes back empty or with fewer than 50 entries. ItemLoadTask runs no query
	 * while it is true, and RefreshTask clears it.
	 */
	public boolean loadingComplete = true;

	/**
	 * The preview fields come from the Preview arguments. RefreshTask parses previewLink directly
	 * instead of reading the database.
	 */
	public String previewLink;
	public String previewTitle;
	public List<String> previewImages;
	public final Handler mainHandler = new Handler();
	/**
	 * Added in onResume and removed in onPause. The item list is refreshed whenever the bottom
	 * sheet ends up hidden or collapsed.
	 */
	public BottomSheetBehavior.BottomSheetCallback bottomSheetCallback = new BottomSheetBehavior.BottomSheetCallback() {

		@Override
		public void onStateChanged(View bottomSheet, int newState) {
			try {
				if (newState == BottomSheetBehavior.STATE_HIDDEN) {
					refreshFeedItems();
				} else if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
					refreshFeedItems();
				}
			} catch (Exception ex) {
				ErrorLogger.logException(ex);
			}
		}

		@Override
		public void onSlide(View bottomSheet, float slideOffset) {

		}
	};


	@Override
	public void onDialogEvent() {
		mainActivity.handleDialogEvent();
	}

	@Override
	public boolean onClose() {
		return false;
	}

	@Override
	public boolean onQueryTextChange(String s) {
		return false;
	}

	@Override
	public boolean onQueryTextSubmit(String s) {
		// The authority is the package name plus ".suggestion.provider". It has to match the
		// declared suggestions provider for saved queries to come back as suggestions.
		SearchRecentSuggestions suggestions = new SearchRecentSuggestions(getActivity(), getActivity()
				.getPackageName() + ".suggestion.provider", SearchRecentSuggestionsProvider.DATABASE_MODE_QUERIES);
		suggestions.saveRecentQuery(s, null);
		FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
		Fragment fragment = new FeedItemListFragment();
		Bundle args = new Bundle();
		args.putString("DisplayType", "Search");
		// The module id is passed only when set. The new instance then reads 0 if the key is
		// missing.
		if (moduleId != null) {
			args.putLong("ModuleId", moduleId);
		}
		args.putString("SearchTerm", s);
		args.putBoolean("HideTabStrip", true);
		fragment.setArguments(args);
		// Retaining the instance keeps its adapter across activity recreation, so its
		// onActivityCreated takes the branch that only reapplies the layout.
		fragment.setRetainInstance(true);
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		ft.replace(R.id.main_content_frame, fragment, "ContentFrameFragment");
		// Adding the transaction to the back stack lets Back return to the list that started the
		// search.
		ft.addToBackStack(null);
		// commitAllowingStateLoss commits even after the activity saved its state, at the cost of
		// the transaction being lost if that state is restored.
		ft.commitAllowingStateLoss();
		// Collapses the expanded search field so it does not stay open over the results.
		if (searchMenuItem != null && searchMenuItem.isActionViewExpanded()) {
			searchMenuItem.collapseActionView();
		}

		return true;
	}

	@Override
	public boolean onSuggestionClick(int i) {
		String suggestion = getSuggestionText(i);
		searchView.setQuery(suggestion, true);
		return true;

	}

	@Override
	public boolean onSuggestionSelect(int i) {
		return false;
	}

	/**
	 * The suggestions adapter yields a Cursor positioned at the row, and the text is read from
	 * SUGGEST_COLUMN_TEXT_1.
	 */
	public final String getSuggestionText(int position) {
		Cursor cur = (Cursor) searchView.getSuggestionsAdapter().getItem(position);
		return cur.getString(cur.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1));
	}

	/**
	 * Binds the SearchView to the activity's searchable configuration so its suggestions come from
	 * the declared provider. With no SearchManager service, the view still works but has no
	 * searchable info. This fragment then receives submit, close and suggestion events.
	 */
	public final void setupSearchView() {
		searchView.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
		searchView.setTextDirection(View.TEXT_DIRECTION_LOCALE);
		searchView.setIconifiedByDefault(true);
		searchView.setQueryHint(getString(R.string.search));
		SearchManager sm = (SearchManager) appContext.getSystemService(Context.SEARCH_SERVICE);
		if (sm != null) {
			SearchableInfo info = sm.getSearchableInfo(getActivity().getComponentName());
			searchView.setSearchableInfo(info);
		}

		searchView.setOnQueryTextListener(this);
		searchView.setOnCloseListener(this);
		searchView.setOnSuggestionListener(this);
	}

	/**
	 * Hides the spinner only if it is showing.
	 */
	private void stopRefreshSpinner() {
		if (swipeRefresh.isRefreshing()) {
			swipeRefresh.setRefreshing(false);
		}
	}

	/**
	 * Zeroing the counter first makes any showRefreshDelayed post still pending find 0 and leave
	 * the spinner hidden. The spinner itself goes away after another 500 ms.
	 */
	public final void scheduleRefreshStop() {
		refreshCounter = 0;
		swipeRefresh.postDelayed(this::stopRefreshSpinner, 500);
	}

	/**
	 * For example, a task that starts at 0 ms and calls scheduleRefreshStop at 300 ms never shows
	 * a spinner. One still running at 500 ms does show it.
	 */
	public final void showRefreshDelayed() {
		refreshCounter = refreshCounter + 1;
		swipeRefresh.postDelayed(new Runnable() {

			@Override
			public void run() {
				if (refreshCounter > 0) {
					swipeRefresh.setRefreshing(true);
				}
			}
		}, 500);
	}

	@Override
	public void onRefresh() {
		mainHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				swipeRefresh.setRefreshing(false);
			}
		}, 1000);
		refreshFeedItems();
		if (displayType != FeedSettings.DisplayType.Preview) {
			if (module != null && module.getType().equals("Feed")) {
				refreshModuleFeeds();
			} else if (appContext.getActiveSyncCount() == 0) {
				Toast.makeText(appContext, R.string.sync_started, Toast.LENGTH_LONG).show();
				appContext.syncManager.syncAll(true);
			} else {
				Toast.makeText(appContext, R.string.sync_started, Toast.LENGTH_LONG).show();
			}
		}
	}


	/**
	 * Offers the sort orders from the string array as a single-choice list, preselected with the
	 * stored index.
	 */
	public final void showSortDialog() {
		try {
			CharSequence[] sortList = getResources().getTextArray(R.array.sortarticleby_entries);
			final MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(getActivity())
					.setSingleChoiceItems(sortList, appContext.settings.getArticleSortOrder(), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The chosen index is stored, then the adapter is dropped and
							// detached. RefreshTask then finds no attached adapter and rebuilds
							// one through applyLayout instead of replacing items in the old one.
							appContext.settings.setArticleSortOrder(which);
							adapter = null;
							recyclerView.setAdapter(null);
							refreshFeedItems();
							dialog.dismiss();
						}
					});

			builder.show();
		} catch (Exception ex) {
			ErrorLogger.logException(ex);
		}
	}

	/**
	 * Called from onResume and paired with unregisterDownloadReceiver in onPause, so each resume
	 * registers a fresh receiver for appContext.downloadAction broadcasts.
	 */
	public final void registerDownloadReceiver() {
		downloadReceiver = new DownloadReceiver(this);
		IntentFilter filter = new IntentFilter(appContext.downloadAction);
		getActivity().registerReceiver(downloadReceiver, filter);
	}

	// Refreshes download and playback state of the visible rows, then reschedules itself
	public final void updateVisibleItems() {
		// Any failure in the scan is logged, and the rescheduling below still runs.
		try {
			// The tracker may be null, in which case download state is not touched for any row.
			DownloadTracker downloadTracker = ExoDownLoadManger.getSingle().getExoDownloadTracker();
			final GridLayoutManager lm = (GridLayoutManager) recyclerView.getLayoutManager();
			// Without a layout manager nothing is visible, and this returns before rescheduling,
			// which ends the polling.
			if (lm == null) {
				return;
			}

			int first = lm.findFirstVisibleItemPosition();
			int last = lm.findLastVisibleItemPosition();
			// The visible range includes spacer slots and the leading null, which the check below
			// skips.
			for (int i = first; i <= last; i++) {
				FeedItem feedItem = adapter.getItem(i);
				// Only items with a non-negative id are considered, which leaves out the null
				// slots.
				if (feedItem == null || feedItem.getFeedItemId() == null || feedItem.getFeedItemId() < 0) {
					continue;
				}

				if (feedItem.getEnclosureLink() != null && downloadTracker != null) {
					Download mCurrentDownload = downloadTracker.getDownload(feedItem.getMediaUrl());
					if (mCurrentDownload != null) {
						// The item is rebound only when its state or percentage differs from the
						// tracker's. Without this check every visible row would redraw each
						// second.
						if (feedItem.DownloadState != mCurrentDownload.state || feedItem.PercentDownloaded != mCurrentDownload.getPercentDownloaded()) {
							feedItem.DownloadState = mCurrentDownload.state;
							feedItem.PercentDownloaded = mCurrentDownload.getPercentDownloaded();
							adapter.notifyItemChanged(i, feedItem);
							ErrorLogger.log("mAdapter: " + i);
						}
					} else {
						// With no download record, -1 and -2 are left as they are, and any other
						// state is reset to -1 and the row is redrawn once.
						if (feedItem.DownloadState != -2 && feedItem.DownloadState != -1) {
							feedItem.DownloadState = -1;
							adapter.notifyItemChanged(i, feedItem);
							ErrorLogger.log("mAdapter: " + i);
						}
					}
				}

				// Redraws a row whose isPlaying flag no longer agrees with whether it is the item
				// the app is playing now, in either direction.
				if ((!feedItem.isPlaying && feedItem.getFeedItemId().equals(appContext.playingFeedItemId))
						|| (feedItem.isPlaying && !feedItem.getFeedItemId().equals(appContext.playingFeedItemId))) {
					adapter.notifyItemChanged(i, feedItem);
					ErrorLogger.log("mAdapter: " + i);
				}

				// The item is still the one playing, but its stored play state lags the app's
				// current play state.
				if (feedItem.isPlaying && feedItem.getFeedItemId().equals(appContext.playingFeedItemId) && feedItem.playState != appContext.playState) {
					adapter.notifyItemChanged(i, feedItem);
					ErrorLogger.log("mAdapter: " + i);
				}

			}
		} catch (Exception ex) {
			ErrorLogger.logException(ex);
		}
		// The next run is posted on the view one second later. Polling ends when the view is gone
		// or onPause removes the runnable.
		if (getView() != null) {
			getView().postDelayed(refreshRunnable, 1000);
		}
	}

	/**
	 * Each call builds a new EndlessScrollListener bound to the current GridLayoutManager, so it
	 * has to run after a layout manager is set. Both branches load pages the same way, and only
	 * the replacing branch resets pageSize.
	 */
	public final void setupScrollListener() {
		if (recyclerView != null && recyclerView.getLayoutManager() != null) {
			if (scrollListener == null) {
				scrollListener = new EndlessScrollListener((GridLayoutManager) recyclerView.getLayoutManager()) {
					@Override
					public void onLoadMore(int page) {
						// A page load still running blocks a second one, so fast scrolling cannot
						// append the same page twice.
						if (itemLoadTask == null || itemLoadTask.getStatus() == AsyncTaskBase.TaskStatus.PENDING || itemLoadTask.getStatus() == AsyncTaskBase.TaskStatus.FINISHED) {
							itemLoadTask = new ItemLoadTask();
							itemLoadTask.execute();
						}
					}
				};
			} else {
				scrollListener = new EndlessScrollListener((GridLayoutManager) recyclerView.getLayoutManager()) {
					@Override
					public void onLoadMore(int page) {
						if (itemLoadTask == null || itemLoadTask.getStatus() == AsyncTaskBase.TaskStatus.PENDING || itemLoadTask.getStatus() == AsyncTaskBase.TaskStatus.FINISHED) {
							itemLoadTask = new ItemLoadTask();
							itemLoadTask.execute();
						}
					}
				};

				// Only when an existing listener is replaced is pageSize recomputed: the rows read so
				// far (spacers left out) count as the first page, so the next page follows them.
				if (adapter != null && adapter.getItemCount() > 50L) {
					pageSize = adapter.getItemCount() - Collections.frequency(adapter.getItems(), null);
					pageIndex = 0;
				} else {
					pageSize = 50L;
				}
			}

		}

		// Clearing first leaves exactly one scroll listener attached, whichever branch ran.
		recyclerView.clearOnScrollListeners();
		recyclerView.addOnScrollListener(scrollListener);
	}

	/**
	 * Removes decorations from index 0 until none remain, because each removal shifts the rest
	 * down.
	 */
	public final void clearItemDecorations() {
		while (recyclerView.getItemDecorationCount() > 0) {
			recyclerView.removeItemDecorationAt(0);
		}
	}

	/**
	 * Builds a new adapter from items when reloadAdapter is set, and a new GridLayoutManager only
	 * when none is attached or recreateLayoutManager is set. The span count follows the module's
	 * layout name and the screen width. setupScrollListener only decides whether scrollToSavedItem
	 * runs.
	 */
	public final void applyLayout(boolean reloadAdapter, List<FeedItem> items, boolean setupScrollListener, boolean recreateLayoutManager) {
		Display display = getActivity().getWindowManager().getDefaultDisplay();
		DisplayMetrics outMetrics = new DisplayMetrics();
		display.getMetrics(outMetrics);

		final float density = getResources().getDisplayMetrics().density;
		// The width in dp is pixels divided by density. For example, 1080 px at density 2.75 gives
		// about 392.7 dp.
		final float availableWidthDp = outMetrics.widthPixels / density;

		int visibleColumns = 2;

		if (getActivity() != null) {
			// With horizontalPaddingPx at 0, widths under 660 dp get 1 column and 660 to 979 dp
			// get 2. From 980 dp up, the starting value of 2 is kept. The 392.7 dp example gets 1
			// column.
			int columns = availableWidthDp >= (horizontalPaddingPx * 2 + 640 + 20) ? 2 : 1;
			if (!(availableWidthDp >= (horizontalPaddingPx * 2 + 960 + 20))) {
				visibleColumns = columns;
			}
		} else {
			visibleColumns = 1;
		}

		if (this.module != null) {
			// An empty layout name is replaced with the default from settings and written back
			// into the module, so later calls and insertSpacers see the same value.
			if (TextUtils.isEmpty(this.module.getLayout())) {
				this.module.setLayout(appContext.settings.getDefaultLayout());
			}

			// Grid-like layouts use three spans per column, and TILE two. A one-column GRID
			// therefore has 3 spans, and a two-column TILE has 4.
			if (this.module.getLayout().equals("GRID") || this.module.getLayout().equals("GRID_COMPACT") || this.module.getLayout().equals("TILE")) {
				if (appContext.themeManager.isDarkTheme()) {
					getView().setBackgroundResource(R.color.main_background_dark);
				} else {
					getView().setBackgroundResource(R.color.main_background_light);
				}
				int spanCount = visibleColumns * 3;
				int layoutId;
				if (this.module.getLayout().equals("GRID_COMPACT")) {
					layoutId = R.layout.feeditem_grid_item_classic_simple_compact;
				} else if (this.module.getLayout().equals("TILE")) {
					spanCount = visibleColumns * 2;
					layoutId = R.layout.feeditem_tile_item_classic_simple;
				} else {
					layoutId = R.layout.feeditem_grid_item_classic_simple;
				}

				if (reloadAdapter) {
					adapter = new FeedItemAdapter(appContext, items, this.module, feedsById, modulesById, layoutId, -1, DensityUtils.dpToPx(appContext, 6), true, false, this.module.getLayout(), getParentFragment() != null, spanCount + 1);
					// Stable ids are off, as the list holds null slots.
					adapter.setHasStableIds(false);
				}

				// With a layout manager already attached and no forced rebuild, only the adapter
				// and background change, and the method returns.
				if (recyclerView.getLayoutManager() == null || recreateLayoutManager) {
					GridLayoutManager lm = new GridLayoutManager(appContext, spanCount);
					final int fullSpanSize = spanCount;
					// Rows whose view type is -2, -1 or 0 take the full width. Every other row
					// takes one span, so a 3-span grid shows three items on each line.
					lm.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
						@Override
						public int getSpanSize(int position) {
							if (adapter == null) {
								return 1;
							}

							int holderViewType = adapter.getItemViewType(position);
							if (holderViewType == -2 || holderViewType == -1 || holderViewType == 0) {
								return fullSpanSize;
							}
							return 1;
						}
					});
					// The saved state is restored into the new manager and then cleared, so a
					// later rebuild does not jump back to an old position.
					if (listState != null) {
						lm.onRestoreInstanceState(listState);
						listState = null;
					}
					recyclerView.setLayoutManager(lm);
					// setupScrollListener reads the layout manager from the RecyclerView, so it
					// has to come after setLayoutManager.
					setupScrollListener();
					clearItemDecorations();
					getListTopOffset();
					setupItemListeners();
					if (setupScrollListener) {
						// Scrolls so the saved item sits spanCount positions below the first one
						// shown.
						scrollToSavedItem(spanCount);

					}
				}
				return;
			} else if (this.module.getLayout().equals("LIST") || this.module.getLayout().equals("LIST_RICH")) {
				if (appContext.themeManager.isDarkTheme()) {
					getView().setBackgroundResource(R.color.main_background_dark);
				} else {
					getView().setBackgroundResource(R.color.card_background_light);
				}
				final int columnCount = visibleColumns;
				if (reloadAdapter) {
					if (this.module.getLayout().equals("LIST_RICH")) {
						adapter = new FeedItemAdapter(appContext, items, this.module, feedsById, modulesById, R.layout.feeditem_list_item_classic_rich_ex, R.layout.feeditem_list_item_classic_rich_3thumb, DensityUtils.dpToPx(appContext, 4), false, true, this.module.getLayout(), getParentFragment() != null, columnCount + 1);
					} else {
						adapter = new FeedItemAdapter(appContext, items, this.module, feedsById, modulesById, R.layout.feeditem_list_item_classic_rich, R.layout.feeditem_list_item_classic_rich_3thumb, DensityUtils.dpToPx(appContext, 4), false, true, this.module.getLayout(), getParentFragment() != null, columnCount + 1);
					}
					adapter.setHasStableIds(false);
				}

				if (recyclerView.getLayoutManager() == null || recreateLayoutManager) {
					// Here the span count equals the column count, so with one column every row is
					// full width whatever its view type.
					GridLayoutManager lm = new GridLayoutManager(appContext, columnCount);
					lm.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
						@Override
						public int getSpanSize(int position) {
							if (adapter == null) {
								return 1;
							}
							int holderViewType = adapter.getItemViewType(position);
							if (holderViewType == -2 || holderViewType == -1 || holderViewType == 0) {
								return columnCount;
							}
							return 1;
						}
					});
					if (listState != null) {
						lm.onRestoreInstanceState(listState);
						listState = null;
					}
					recyclerView.setLayoutManager(lm);
					setupScrollListener();
					clearItemDecorations();
					getListTopOffset();
					setupItemListeners();
					if (setupScrollListener) {
						// List layouts scroll straight to the saved item, with no rows kept above
						// it.
						scrollToSavedItem(0);
					}
				}
				return;
			} else if (this.module.getLayout().equals("CARD_MAGAZINE") || this.module.getLayout().equals("CARD_MAGAZINE_X2") || this.module.getLayout().equals("CARD_MAGAZINE_X3") || this.module.getLayout().equals("CARD_MAGAZINE_FLAT") || this.module.getLayout().equals("CARD_MAGAZINE_FLAT_X2") || this.module.getLayout().equals("CARD_MAGAZINE_FLAT_X3")) {
				if (appContext.themeManager.isDarkTheme()) {
					getView().setBackgroundResource(R.color.main_background_dark);
				} else {
					getView().setBackgroundResource(R.color.main_background_light);
				}

				int layoutId;
				int layoutThumbId;
				int spanCount = visibleColumns;
				if (this.module.getLayout().contains("FLAT")) {
					if (this.module.getLayout().equals("CARD_MAGAZINE_FLAT_X2")) {
						spanCount = visibleColumns * 2;
						layoutId = R.layout.feeditem_list_item_classic_mg_card_flat_light;
						layoutThumbId = R.layout.feeditem_list_item_classic_mg_card_flat_light;
					} else if (this.module.getLayout().equals("CARD_MAGAZINE_FLAT_X3")) {
						spanCount = visibleColumns * 3;
						layoutId = R.layout.feeditem_list_item_classic_mg_card_flat_x3_light;
						layoutThumbId = R.layout.feeditem_list_item_classic_mg_card_flat_x3_light;
					} else {
						layoutId = R.layout.feeditem_list_item_classic_mg_card_flat_light;
						layoutThumbId = R.layout.feeditem_list_item_classic_mg_card_flat_light;
					}
				} else if (this.module.getLayout().equals("CARD_MAGAZINE_X2")) {
					spanCount = visibleColumns * 2;
					layoutId = R.layout.feeditem_list_item_classic_mg_card_light;
					layoutThumbId = R.layout.feeditem_list_item_classic_mg_card_light;
				} else if (this.module.getLayout().equals("CARD_MAGAZINE_X3")) {
					spanCount = visibleColumns * 3;
					layoutId = R.layout.feeditem_list_item_classic_mg_card_x3_light;
					layoutThumbId = R.layout.feeditem_list_item_classic_mg_card_x3_light;

				} else {
					layoutId = R.layout.feeditem_list_item_classic_mg_card_light;
					layoutThumbId = R.layout.feeditem_list_item_classic_mg_card_light;
				}

				// Captured in a final local because the span lookup below reads it after this
				// method returns.
				final int fullSpanSize = spanCount;

				if (reloadAdapter) {
					adapter = new FeedItemAdapter(appContext, items, this.module, feedsById, modulesById, layoutId, layoutThumbId, DensityUtils.dpToPx(appContext, 4), false, false, this.module.getLayout(), getParentFragment() != null, fullSpanSize + 1);
					adapter.setHasStableIds(false);
				}
				if (recyclerView.getLayoutManager() == null || recreateLayoutManager) {
					GridLayoutManager lm = new GridLayoutManager(appContext, spanCount);
					lm.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
						@Override
						public int getSpanSize(int position) {
							if (adapter == null) {
								return 1;
							}

							int holderViewType = adapter.getItemViewType(position);
							if (holderViewType == -2 || holderViewType == -1 || holderViewType == 0) {
								return fullSpanSize;
							}
							return 1;
						}
					});
					if (listState != null) {
						lm.onRestoreInstanceState(listState);
						listState = null;
					}
					recyclerView.setLayoutManager(lm);
					setupScrollListener();
					clearItemDecorations();
					getListTopOffset();
					setupItemListeners();
					if (setupScrollListener) {
						scrollToSavedItem(1);
					}
				}
				return;
			} else if (this.module.getLayout().equals("CARD_FLAT")) {
				if (appContext.themeManager.isDarkTheme()) {
					getView().setBackgroundResource(R.color.main_background_dark);
				} else {
					getView().setBackgroundResource(R.color.main_background_light);
				}
				final int fullSpanSize = visibleColumns;
				if (reloadAdapter) {
					adapter = new FeedItemAdapter(appContext, items, this.module, feedsById, modulesById, R.layout.feeditem_list_item_classic_nice_flat_stroke, R.layout.feeditem_list_item_classic_nice_flat_stroke_3thumb, DensityUtils.dpToPx(appContext, 4), false, false, this.module.getLayout(), getParentFragment() != null, fullSpanSize + 1);
					adapter.setHasStableIds(false);
				}

				if (recyclerView.getLayoutManager() == null || recreateLayoutManager) {
					GridLayoutManager lm = new GridLayoutManager(appContext, visibleColumns);
					lm.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
						@Override
						public int getSpanSize(int position) {
							if (adapter == null) {
								return 1;
							}

							int holderViewType = adapter.getItemViewType(position);
							if (holderViewType == -2 || holderViewType == -1 || holderViewType == 0) {
								return fullSpanSize;
							}
							return 1;
						}
					});
					if (listState != null) {
						lm.onRestoreInstanceState(listState);
						listState = null;
					}
					recyclerView.setLayoutManager(lm);
					setupScrollListener();
					clearItemDecorations();
					getListTopOffset();
					setupItemListeners();
					if (setupScrollListener) {
						scrollToSavedItem(1);
					}
				}
				return;
			}
		}

		// Reached when there is no module or the layout name matches none of the branches above.
		// The adapter is then given "LIST" when the module is null.
		if (appContext.themeManager.isDarkTheme()) {
			getView().setBackgroundResource(R.color.main_background_dark);
		} else {
			getView().setBackgroundResource(R.color.main_background_light);
		}

		final int fullSpanSize = visibleColumns;

		if (reloadAdapter) {

			adapter = new FeedItemAdapter(appContext, items, this.module, feedsById, modulesById, R.layout.feeditem_list_item_classic_nice, R.layout.feeditem_list_item_classic_nice_3thumb, DensityUtils.dpToPx(appContext, 4), false, true, this.module != null ? this.module.getLayout() : "LIST", getParentFragment() != null, fullSpanSize + 1);
			adapter.setHasStableIds(false);
		}

		if (recyclerView.getLayoutManager() == null || recreateLayoutManager) {
			GridLayoutManager lm = new GridLayoutManager(appContext, visibleColumns);
			lm.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
				@Override
				public int getSpanSize(int position) {
					if (adapter == null) {
						return 1;
					}

					int holderViewType = adapter.getItemViewType(position);
					if (holderViewType == -2 || holderViewType == -1 || holderViewType == 0) {
						return fullSpanSize;
					}
					return 1;
				}
			});
			if (listState != null) {
				lm.onRestoreInstanceState(listState);
				listState = null;
			}
			recyclerView.setLayoutManager(lm);
			setupScrollListener();
			clearItemDecorations();
			getListTopOffset();
			setupItemListeners();
			if (setupScrollListener) {
				scrollToSavedItem(1);
			}
		}
	}


	/**
	 * Asks for confirmation first. On confirm, a DeleteAllTask runs with no item list, so it
	 * queries the current view and offers undo. onlyRead limits it to read items.
	 */
	public void confirmDeleteAll(final boolean onlyRead) {
		try {
			SweetAlertDialog prDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.WARNING_TYPE);
			prDialog.setContentText(getResources().getString(R.string.confirm_message));
			prDialog.setConfirmText(getResources().getString(R.string.yes).toUpperCase());
			prDialog.setCancelText(getResources().getString(R.string.cancel).toUpperCase());
			prDialog.setCancelable(true);
			prDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {

				@Override
				public void onClick(SweetAlertDialog sDialog) {
					new DeleteAllTask(null, true, onlyRead).execute();
					sDialog.dismiss();
				}

			});
			prDialog.setCancelButton(getResources().getString(R.string.cancel), new SweetAlertDialog.OnSweetClickListener() {

				@Override
				public void onClick(SweetAlertDialog sDialog) {
					sDialog.dismiss();
				}
			});

			prDialog.show();
		} catch (Exception ex) {
			ErrorLogger.logException(ex);
		}
	}

	/**
	 * The item is flagged as deleted in memory before the task starts, so a second request for the
	 * same row starts no second task.
	 */
	public void deleteItemAt(int position) {
		FeedItem feedItem = getItemAt(position);
		if (feedItem == null) {
			return;
		}

		if (!feedItem.getIsDeleted()) {
			feedItem.setIsDeleted(true);
			DeleteItemTask task = new DeleteItemTask(feedItem, true);
			task.execute();
		}
	}

	/**
	 * Starts a download only when the tracker has none for the media URL. A row already
	 * downloading, or done, is left alone. Nothing happens for an empty slot or while the download
	 * manager singleton is missing.
	 */
	public void downloadItemAt(int position) {
		FeedItem feedItem = getItemAt(position);
		if (feedItem == null) {
			return;
		}
		if (ExoDownLoadManger.getSingle() == null) {
			return;
		}
		DownloadTracker downloadTracker = ExoDownLoadManger.getSingle().getExoDownloadTracker();
		Download mCurrentDownload = downloadTracker.getDownload(feedItem.getMediaUrl());
		if (mCurrentDownload == null) {

			// The feed item id is used as the download id, as text, which getDownloadIds later
			// parses back with Long.valueOf.
			downloadTracker.download(getFragmentManager(), feedItem.getFeedItemId().toString(), feedItem.getTitle(), feedItem.getMediaUrl(),
					"mp4", new DefaultRenderersFactory(getContext()));

			Snackbar snackbar = Snackbar.make(getActivity().findViewById(R.id.main_coordinator_layout), getResources().getString(R.string.downloading) + ": " + feedItem.getTitle(), 6000);
			appContext.themeManager.styleSnackbar(snackbar);
			snackbar.show();
			mainActivity.refreshAds();
		}
	}

	/**
	 * Height above the list in pixels: 56 dp in portrait or 48 dp in landscape, plus 46 dp in both
	 * when nested in a parent fragment, giving 102 dp or 94 dp.
	 */
	public int getListTopOffset() {
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			if (getParentFragment() != null) {
				return DensityUtils.dpToPx(appContext, 94);
			} else {
				return DensityUtils.dpToPx(appContext, 48);
			}
		} else {
			if (getParentFragment() != null) {
				return DensityUtils.dpToPx(appContext, 102);
			} else {
				return DensityUtils.dpToPx(appContext, 56);
			}
		}
	}

	/**
	 * The adapter position is passed through unchanged, so menu positions index the adapter
	 * directly.
	 */
	public final int getAdapterPosition(int position) {
		return position;
	}


	/**
	 * Returns null for spacer slots and the leading null, so callers check the result.
	 */
	public final FeedItem getItemAt(int position) {
		return adapter.getItem(position);
	}

	// Ids of all downloads known to the download tracker
	public final List<Long> getDownloadIds() {
		ArrayList<Long> ids = new ArrayList<>();
		// Request ids are expected to be numeric text, as downloadItemAt creates them;
		// Long.valueOf throws on any other id, and that propagates to the caller.
		for (Map.Entry<Uri, Download> entry : ExoDownLoadManger.getSingle().getExoDownloadTracker().getDownloads().entrySet()) {
			Download download = entry.getValue();
			if (download != null) {
				DownloadRequest request = download.request;
				if (request != null) {
					ids.add(Long.valueOf(request.id));
				}
			}
		}
		return ids;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		try {
			View view = getView();
			appBarLayout = getActivity().findViewById(R.id.appBarLayout);
			tabLayout = getActivity().findViewById(R.id.home_tab_pager_tab);
			tabFrame = getActivity().findViewById(R.id.home_tab_frame);
			emptyView = view.findViewById(R.id.empty);
			if (appContext.themeManager.isDarkTheme()) {
				emptyView.setTextColor(getResources().getColor(R.color.theme_dark_footer));
			} else {
				emptyView.setTextColor(getResources().getColor(R.color.theme_light_footer));
			}
			recyclerView = view.findViewById(R.id.feeditem_recycler);
			// The list uses the view pool from appContext, so row views can be reused across list
			// screens.
			recyclerView.setHasFixedSize(true);
			recyclerView.setScrollViewCallbacks(this);
			recyclerView.setVerticalFadingEdgeEnabled(false);
			recyclerView.setRecycledViewPool(appContext.recycledViewPool);
			registerForContextMenu(recyclerView);
			swipeRefresh = view.findViewById(R.id.swipe_container);
			swipeRefresh.setOnRefreshListener(this);
			swipeRefresh.setColorSchemeResources(android.R.color.holo_red_light, android.R.color.holo_blue_light,
					android.R.color.holo_orange_light, android.R.color.holo_green_light);
			// Pull-to-refresh also works from the empty view, so an empty list can still be
			// refreshed.
			swipeRefresh.setSwipeableChildren(R.id.feeditem_recycler, R.id.feeditem_empty_container, R.id.empty);

			Bundle args = getArguments();
			if (args != null && args.containsKey("DisplayType")) {
				String type = args.getString("DisplayType");
				// getLong returns 0 when the key is absent, so moduleId becomes non-null for every
				// typed argument set.
				moduleId = args.getLong("ModuleId");
				if (type.equals("Module")) {
					displayType = FeedSettings.DisplayType.Module;
				} else if (type.equals("Search")) {
					displayType = FeedSettings.DisplayType.Search;
					searchTerm = args.getString("SearchTerm");
				} else if (type.equals("FeedQuery")) {
					displayType = FeedSettings.DisplayType.FeedQuery;
				} else if (type.equals("Feed")) {
					displayType = FeedSettings.DisplayType.Module;
				} else if (type.equals("FeedGroup")) {
					displayType = FeedSettings.DisplayType.FeedGroup;
				} else if (type.equals("Preview")) {
					displayType = FeedSettings.DisplayType.Preview;
					previewLink = args.getString("PreviewLink");
					previewTitle = args.getString("PreviewTitle");
					previewImages = args.getStringArrayList("PreviewImages");
				} else if (type.equals("Download")) {
					displayType = FeedSettings.DisplayType.Download;
				} else if (type.equals("Media")) {
					displayType = FeedSettings.DisplayType.Media;
				}
			} else {
				displayType = FeedSettings.DisplayType.All;
			}

			if (args != null && args.containsKey("HideTabStrip")) {
				hideTabStrip = args.getBoolean("HideTabStrip");
			} else {
				hideTabStrip = true;
			}
			// The tab strip is hidden unless the arguments set HideTabStrip to false.
			if (hideTabStrip) {
				mainActivity.setTabStripVisibility(View.GONE);
			}
			// Section tabs stay visible only when this list is hosted inside a SectionHost.
			if (!(getParentFragment() instanceof SectionHost)) {
				mainActivity.hideSectionTabs();
			}

			if (savedInstanceState != null && savedInstanceState.containsKey("STATE_PAUSE_ON_SCROLL")) {
				pauseOnScroll = savedInstanceState.getBoolean("STATE_PAUSE_ON_SCROLL", false);
			}
			if (savedInstanceState != null && savedInstanceState.containsKey("STATE_PAUSE_ON_FLING")) {
				pauseOnFling = savedInstanceState.getBoolean("STATE_PAUSE_ON_FLING", true);
			}

			appContext.analytics.logScreen("FeedArticleList");
			orientation = getActivity().getResources().getConfiguration().orientation;

			// A fresh instance has no adapter and loads from the database. A retained one reuses
			// its adapter and only rebuilds layout and visibility.
			if (adapter == null) {
				refreshFeedItems();
			} else {
				applyLayout(false, null, false, false);
				if (adapter.getItemCount() == 0) {
					emptyView.setVisibility(View.VISIBLE);
					recyclerView.setVisibility(View.GONE);
				} else {
					emptyView.setVisibility(View.GONE);
					if (recyclerView.getAdapter() == null) {
						recyclerView.setAdapter(adapter);
					}
					recyclerView.setVisibility(View.VISIBLE);
				}
			}
			isPaused = false;
		} catch (Exception ex) {
			ErrorLogger.logException(ex);
		}
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// Make sure that container activity implement the callback interface
		try {
			listener = (OnItemQueryListener) getActivity();
		} catch (ClassCastException e) {
			throw new ClassCastException(context.toString()
					+ " must implement OnItemQueryListener");
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		super.onConfigurationChanged(newConfig);
		try {
			ConfigurationHelper.apply(getActivity());
			if (recyclerView.getLayoutManager() != null && adapter != null) {
				final GridLayoutManager lm = (GridLayoutManager) recyclerView.getLayoutManager();
				int first = lm.findFirstCompletelyVisibleItemPosition();
				FeedItem feedItem = adapter.getItem(first);
				if (feedItem != null) {
					// Only a real item is recorded. A spacer or leading null at that position
					// leaves the previous value in place.
					scrollFeedItemId = feedItem.getFeedItemId();
				}
			}

			if (newConfig.orientation != orientation) {
				orientation = newConfig.orientation;
				if (recyclerView != null && recyclerView.getLayoutManager() != null) {
					listState = recyclerView.getLayoutManager().onSaveInstanceState();
				}
				recyclerView.setLayoutManager(null);
				if (adapter != null && adapter.getItems() != null && !appContext.isAdFree) {
					insertSpacers(adapter.getItems(), true, false);
					// insertSpacers with removeNulls also strips the leading null, so it is put
					// back at index 0 afterwards.
					adapter.getItems().add(0, null);
				}
			}

			// The layout manager is null at this point after an orientation change, so a new one
			// is created. Otherwise only the background is reapplied.
			applyLayout(false, null, false, false);

		} catch (Exception ex) {
			ErrorLogger.logException(ex);
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

		try {
			int position = info.position;
			position = getAdapterPosition(position);
			if (item.getItemId() == R.id.feeditem_context_menu_toggle_star) {
				toggleStar(position);
				return true;
			} else if (item.getItemId() == R.id.feeditem_context_menu_toggle_read) {
				toggleRead(position);
				return true;
			} else if (item.getItemId() == R.id.feeditem_context_menu_toggle_played) {
				togglePlayed(position);
				return true;
			} else if (item.getItemId() == R.id.feeditem_context_menu_delete) {
				deleteItemAt(position);
				return true;
			}
		} catch (Exception ex) {
			ErrorLogger.logException(ex);
		}

		return super.onContextItemSelected(item);

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appContext = ((ApplicationContext) getActivity().getApplicationContext());
		mainActivity = (MainActivity) getActivity();
		pageIndex = 0;
		loadingComplete = false;
		scrollFeedItemId = null;
		setHasOptionsMenu(true);
		appContext.settings.reload();
		// Card width is 150 dp on tablets and 130 dp otherwise, converted to pixels.
		cardWidthPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, appContext.getResources().getBoolean(R.bool.is_tablet) ? 150 : 130, appContext.getResources().getDisplayMetrics());
		horizontalPaddingPx = DensityUtils.dpToPx(appContext, 0);
		gridSpacingPx = DensityUtils.dpToPx(appContext, 2);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		try {
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
			int position = info.position;
			position = getAdapterPosition(position);
			FeedItem feedItem = getItemAt(position);
			if (feedItem == null) {
				return;
			} else {
				if (feedItem.getTitle() != null) {
					menu.setHeaderTitle(feedItem.getTitle());
				}

				Hashtable<Long, MetadataModuleFeed> metadataFeeds = appContext.feedRegistry.metadataFeeds;
				MetadataModuleFeed metadataModuleFeed = metadataFeeds.get(feedItem.getFeed().getFeedId());

				MenuInflater inflater = getActivity().getMenuInflater();
				inflater.inflate(R.menu.feeditem_context_menu, menu);
				MenuItem deleteMenu = menu.findItem(R.id.feeditem_context_menu_delete);
				if (metadataModuleFeed != null) {
					deleteMenu.setVisible(metadataModuleFeed.IsAllowDelete);
				} else {
					deleteMenu.setVisible(true);
				}
			}
		} catch (Exception ex) {
			ErrorLogger.logException(ex);
		}

	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.feeditem_option_menu, menu);
		try {
			searchMenuItem = menu.findItem(R.id.menu_search);
			if (appContext.settings.getSearchMode() == 1) {
				searchMenuItem.setVisible(true);
			}
			searchView = (SearchView) searchMenuItem.getActionView();
			setupSearchView();
			// The icon is tinted white when white contrasts with the action bar color, grey otherwise.
			if (ColorUtils.getContrastColor(appContext.themeManager.getMetadataTheme().ActionBarBgColor) == Color.WHITE) {

				searchMenuItem.setIcon(R.drawable.magnify);

				ViewTintUtils.tintMenuItem(appContext, searchMenuItem, R.color.white);
			} else {

				searchMenuItem.setIcon(R.drawable.magnify);
				ViewTintUtils.tintMenuItem(appContext, searchMenuItem, R.color.grey600);
			}


		} catch (Exception ex) {
			ErrorLogger.logException(ex);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// The view is inflated with no parent, so the root's own layout parameters are not
		// applied.
		return inflater.inflate(R.layout.feeditem, null);
	}

	@Override
	public void onDestroy() {
		// Detaching the adapter lets the RecyclerView give up its item views before the fragment
		// goes away.
		super.onDestroy();
		try {
			if (recyclerView != null) {
				recyclerView.setAdapter(null);
			}
		} catch (Exception ex) {
			ErrorLogger.logException(ex);
		}
	}

	@Override
	public void onLowMemory() {
		// Clears the app's memory cache before passing the call on.
		appContext.clearMemoryCache();
		super.onLowMemory();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

			case R.id.menu_layout:
				showLayoutPicker();
				break;
			case R.id.menu_show_read:
				appContext.settings.setHideRead(false);
				refreshFeedItems();
				break;
			case R.id.menu_hide_read:
				appContext.settings.setHideRead(true);
				refreshFeedItems();
				break;
			case R.id.menu_mark_all_read:
				confirmMarkAllRead();
				break;
			case R.id.menu_search:
				getActivity().onSearchRequested();
				break;
			case R.id.menu_unsubscribe:
				confirmUnsubscribe();
				break;
			case R.id.menu_sortby:
				showSortDialog();
				break;
			case R.id.menu_delete_all:
				confirmDeleteAll(false);
				break;

			case R.id.menu_deleteallread:
				confirmDeleteAll(true);
				break;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPause() {
		super.onPause();
		if (adapter != null) {
			adapter.setSelectionEnabled(false);
		}
		unregisterDownloadReceiver();
		if (searchMenuItem != null && searchMenuItem.isActionViewExpanded()) {
			searchMenuItem.collapseActionView();
		}
		if (recyclerView != null && recyclerView.getLayoutManager() != null) {
			listState = recyclerView.getLayoutManager().onSaveInstanceState();
		}
		isPaused = true;

		// Stops the updateVisibleItems runs: the first one waiting on refreshHandler and the later
		// ones posted on the view. onResume starts them again.
		refreshHandler.removeCallbacksAndMessages(null);
		if (getView() != null) {
			getView().removeCallbacks(refreshRunnable);
		}
		final BottomSheetBehaviorEx bottomSheetBehaviorEx = (BottomSheetBehaviorEx) BottomSheetBehavior.from(getActivity().findViewById(R.id.bottom_sheet_frame));
		// Removing the callback keeps a paused list from reloading when the bottom sheet moves.
		bottomSheetBehaviorEx.removeBottomSheetCallback(bottomSheetCallback);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		MenuItem menuShowRead = menu.findItem(R.id.menu_show_read);
		MenuItem menuHideRead = menu.findItem(R.id.menu_hide_read);
		MenuItem menuUnsubscribe = menu.findItem(R.id.menu_unsubscribe);
		MenuItem menuSearch = menu.findItem(R.id.menu_search);
		MenuItem menuMarkAllRead = menu.findItem(R.id.menu_mark_all_read);
		MenuItem menuDeleteAll = menu.findItem(R.id.menu_delete_all);
		MenuItem menuDeleteAllRead = menu.findItem(R.id.menu_deleteallread);
		MenuItem menuSortBy = menu.findItem(R.id.menu_sortby);
		MenuItem menuLayout = menu.findItem(R.id.menu_layout);

		if (displayType == FeedSettings.DisplayType.Preview) {
			menuShowRead.setVisible(false);
			menuHideRead.setVisible(false);
			menuSearch.setVisible(false);
			menuMarkAllRead.setVisible(false);
			menuDeleteAll.setVisible(false);
			menuDeleteAllRead.setVisible(false);
			menuSortBy.setVisible(false);
			menuUnsubscribe.setVisible(false);
		} else {
			menuShowRead.setEnabled(true);
			menuHideRead.setEnabled(true);
			if (appContext.settings.isHideRead()) {
				menuShowRead.setVisible(true);
				menuHideRead.setVisible(false);
			} else {
				menuShowRead.setVisible(false);
				menuHideRead.setVisible(true);
			}

			if (!appContext.metadata.MetadataSetting.IsAllowHideRead) {
				menuShowRead.setVisible(false);
				menuHideRead.setVisible(false);
			}

			if (!appContext.metadata.MetadataSetting.IsAllowDelete) {
				menuDeleteAll.setVisible(false);
				menuDeleteAllRead.setVisible(false);
			}

			menuUnsubscribe.setVisible(false);

			// Layout switching needs a module, so it is offered only when moduleId is set.
			menuLayout.setVisible(moduleId != null);
			if (!appContext.metadata.MetadataSetting.IsAllowSwitchLayout) {
				menuLayout.setVisible(false);
			}
		}

		super.onPrepareOptionsMenu(menu);
	}

	@Override
	public void onResume() {

		super.onResume();
		mainActivity.setActiveFragment(this);
		if (adapter != null) {
			adapter.setSelectionEnabled(true);
		}
		if (appContext.settings.isHideRead()) {
			Toast.makeText(appContext, getString(R.string.read_hidden_hint), Toast.LENGTH_LONG).show();
		}

		setMenuVisibility(true);
		appBarLayout.setExpanded(true);

		if (mainActivity.isAppBarCollapsed()) {
			mainActivity.expandAppBar(null, false);
		}

		// If the orientation changed while the fragment was away, the scroll state is saved and
		// the layout reapplied before the new orientation is recorded.
		if (orientation != getActivity().getResources().getConfiguration().orientation) {
			if (recyclerView != null && recyclerView.getLayoutManager() != null) {
				listState = recyclerView.getLayoutManager().onSaveInstanceState();
			}

			applyLayout(false, null, false, false);
			orientation = getActivity().getResources().getConfiguration().orientation;
		}

		appBarSearchView = getActivity().findViewById(R.id.app_bar_search);

		// Inside an ExploreHost or in Preview the app bar search field is hidden. Elsewhere a tap
		// on it expands the toolbar search, and it is shown only in search mode 2.
		if (!(getParentFragment() instanceof ExploreHost) && this.displayType != FeedSettings.DisplayType.Preview) {
			if (appBarSearchView != null) {
				appBarSearchView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						searchMenuItem.expandActionView();
					}
				});

				if (appContext.settings.getSearchMode() == 2) {
					appBarSearchView.setVisibility(View.VISIBLE);
				} else {
					appBarSearchView.setVisibility(View.GONE);
				}

			}
		} else {
			appBarSearchView.setVisibility(View.GONE);
		}

		updateTitle();

		// Items edited on other screens while this one was paused get their new state without
		// rebuilding the list.
		if (isPaused) {
			reloadFeedItems();
			isPaused = false;
		}

		final BottomSheetBehaviorEx bottomSheetBehaviorEx = (BottomSheetBehaviorEx) BottomSheetBehavior.from(getActivity().findViewById(R.id.bottom_sheet_frame));
		bottomSheetBehaviorEx.addBottomSheetCallback(bottomSheetCallback);
		// The first poll runs one second after resuming. Each later one is posted by
		// updateVisibleItems itself.
		refreshHandler.postDelayed(refreshRunnable, 1000);
		registerDownloadReceiver();
		appContext.analytics.setScreen(FeedSettings.Screen.FeedArticleView);

		int startOffset = getResources().getDimensionPixelSize(R.dimen.swipe_refresh_progress_bar_start_margin);
		int endOffset = getResources().getDimensionPixelSize(R.dimen.swipe_refresh_progress_bar_end_margin);

		int toOffset = getListTopOffset();

		// Both spinner offsets are moved down by the list top offset, so the spinner starts below
		// the app bar area.
		swipeRefresh.setProgressViewOffset(false, startOffset + toOffset, endOffset + toOffset);

		if (!appContext.isAdFree) {
			mainActivity.refreshAds();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// The layout state goes under LIST_STATE_KEY, which onViewStateRestored reads back into
		// listState.
		super.onSaveInstanceState(outState);
		outState.putBoolean("STATE_PAUSE_ON_SCROLL", pauseOnScroll);
		outState.putBoolean("STATE_PAUSE_ON_FLING", pauseOnFling);
		if (recyclerView != null && recyclerView.getLayoutManager() != null) {
			listState = recyclerView.getLayoutManager().onSaveInstanceState();
			outState.putParcelable("LIST_STATE_KEY", listState);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onUpOrCancelMotionEvent(ScrollState scrollState) {
		if (scrollState == ScrollState.UP) {
			if (mainActivity.isAppBarVisible()) {
				mainActivity.hideAppBar(null);
				appContext.mediaManager.hidePlayer();
			}
		} else if (scrollState == ScrollState.DOWN) {
			if (!mainActivity.isAppBarVisible()) {
				mainActivity.showAppBar(null);
				appContext.mediaManager.showPlayer();
			}
		}
	}

	@Override
	public void onDownMotionEvent() {

	}

	@Override
	public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {

	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);
		if (savedInstanceState != null) {
			// Only the layout state is taken from the bundle. applyLayout consumes it when it next
			// creates a layout manager.
			listState = savedInstanceState.getParcelable("LIST_STATE_KEY");
		}
	}

	public final void openFeedItem(int position) {
		// Hands the host the whole item list, spacers included, with the paging state, so the next
		// screen can page on from where this list stopped.
		listener.onFeedItemSelected(adapter.getItems(), module, displayType, searchTerm, pageIndex, loadingComplete, position, moduleId);
	}

	/**
	 * A tap opens the item at the tapped adapter position.
	 */
	private void onGridItemClick(RecyclerView parent, int position, View v) {
		openFeedItem(position);
	}

	/**
	 * A long press opens the item menu and consumes the event.
	 */
	private boolean onGridItemLongClick(RecyclerView parent, int position, View view) {
		showItemMenu(position);
		return true;
	}

	public final void showItemMenu(final int position) {

		if (module == null) {
			return;
		}
		if (displayType == FeedSettings.DisplayType.Preview) {
			return;
		}
		final FeedItem feedItem = getItemAt(getAdapterPosition(position));
		if (feedItem == null) {
			return;
		}

		Hashtable<Long, MetadataModuleFeed> metadataFeeds = appContext.feedRegistry.metadataFeeds;
		MetadataModuleFeed metadataModuleFeed = metadataFeeds.get(feedItem.getFeed().getFeedId());
		int style = appContext.themeManager.isDarkTheme() ? R.style.BottomSheetDialogDark : R.style.BottomSheetDialogLight;
		final MenuBottomSheetDialog dialog = new MenuBottomSheetDialog(getActivity(), style);

		final MenuSheetView popupMenu = new MenuSheetView(getActivity(), MenuSheetView.MenuType.LIST, null, new MenuSheetView.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				// The sheet is dismissed before the action runs, so dialogs or snackbars the
				// action opens are not covered by it.
				if (dialog.isShowing()) {
					dialog.dismiss();
				}

				if (item.getItemId() == R.id.feeditem_context_menu_toggle_star) {
					toggleStar(position);
					return true;
				} else if (item.getItemId() == R.id.feeditem_context_menu_toggle_read) {
					toggleRead(position);
					return true;
				} else if (item.getItemId() == R.id.feeditem_context_menu_goto_channel) {
					openChannel(position);
					return true;
				} else if (item.getItemId() == R.id.feeditem_context_menu_toggle_played) {
					togglePlayed(position);
				} else if (item.getItemId() == R.id.feeditem_context_menu_delete) {
					deleteItemAt(position);
					return true;
				} else if (item.getItemId() == R.id.menu_media_download) {
					downloadItemAt(position);
					return true;
				} else if (item.getItemId() == R.id.menu_delete) {
					appContext.mediaManager.removeDownload(feedItem);
					adapter.updateItem(feedItem);
					return true;
				} else if (item.getItemId() == R.id.menu_resume) {
					appContext.mediaManager.resumeDownload(feedItem);
					adapter.updateItem(feedItem);
					return true;
				} else if (item.getItemId() == R.id.menu_pause) {
					appContext.mediaManager.pauseDownload(feedItem);
					adapter.updateItem(feedItem);
				}

				return true;
			}
		}, appContext.themeManager.isDarkTheme());

		List<Integer> hides = new ArrayList<>();
		// The app-wide delete setting is checked here only for feeds that have metadata.
		if (metadataModuleFeed != null && (!metadataModuleFeed.IsAllowDelete || !appContext.metadata.MetadataSetting.IsAllowDelete)) {
			hides.add(R.id.feeditem_context_menu_delete);
		}
		if (!module.getType().equals("FeedQuery") && !module.getType().equals("FeedGroup")) {
			hides.add(R.id.feeditem_context_menu_goto_channel);
		}

		if (feedItem.getEnclosureLink() != null) {
			// An enclosure with no download manager singleton ends the method without showing any
			// menu.
			if (ExoDownLoadManger.getSingle() == null) {
				return;
			}
			DownloadTracker downloadTracker = ExoDownLoadManger.getSingle().getExoDownloadTracker();
			Download mCurrentDownload = downloadTracker.getDownload(feedItem.getMediaUrl());
			if (mCurrentDownload == null) {

				hides.add(R.id.menu_resume);
				hides.add(R.id.menu_pause);
				hides.add(R.id.menu_delete);
			} else {
				hides.add(R.id.menu_media_download);
				// A running download hides Resume, and a failed, stopped or queued one hides
				// Pause. A completed one hides both, and in every case with a record the plain
				// download entry is hidden.
				if (mCurrentDownload.state == Download.STATE_DOWNLOADING) {
					hides.add(R.id.menu_resume);
				}

				if (mCurrentDownload.state == Download.STATE_FAILED || mCurrentDownload.state == Download.STATE_STOPPED || mCurrentDownload.state == Download.STATE_QUEUED) {
					hides.add(R.id.menu_pause);
				}

				if (mCurrentDownload.state == Download.STATE_COMPLETED) {
					hides.add(R.id.menu_resume);
					hides.add(R.id.menu_pause);
				}
			}
		} else {
			// Items without an enclosure have nothing to download or play, so every media entry
			// and the played toggle are hidden.
			hides.add(R.id.menu_resume);
			hides.add(R.id.menu_pause);
			hides.add(R.id.menu_delete);
			hides.add(R.id.menu_media_download);
			hides.add(R.id.feeditem_context_menu_toggle_played);
		}

		// menu_download stays visible only for an item with an enclosure and no download record
		// yet.
		boolean showDownload = true;
		if (feedItem.getEnclosureLink() != null) {
			if (ExoDownLoadManger.getSingle() == null) {
				return;
			}
			DownloadTracker downloadTracker = ExoDownLoadManger.getSingle().getExoDownloadTracker();
			Download mCurrentDownload = downloadTracker.getDownload(feedItem.getMediaUrl());
			if (mCurrentDownload == null) {
				showDownload = false;
			}
		}
		if (showDownload) {
			hides.add(R.id.menu_download);
		}

		// When podcast downloads are not allowed, all download entries are hidden whatever the
		// download state.
		if (!appContext.metadata.MetadataSetting.IsAllowPodcastDownload) {
			hides.add(R.id.menu_resume);
			hides.add(R.id.menu_pause);
			hides.add(R.id.menu_delete);
			hides.add(R.id.menu_media_download);
		}

		popupMenu.inflateMenu(R.menu.feeditem_context_menu, hides);

		if (appContext.themeManager.isDarkTheme()) {
			popupMenu.setBackgroundResource(R.drawable.menu_bottom_sheet_dark);
		} else {
			popupMenu.setBackgroundResource(R.drawable.menu_bottom_sheet_light);
		}

		dialog.setOnShowListener(new DialogInterface.OnShowListener() {
			// Skips the collapsed state and opens the sheet fully expanded, so every menu entry is
			// reachable without dragging.
			@Override
			public void onShow(DialogInterface dialog) {
				BottomSheetDialog d = (BottomSheetDialog) dialog;
				FrameLayout bottomSheet = d.findViewById(com.google.android.material.R.id.design_bottom_sheet);
				BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet);
				behavior.setSkipCollapsed(true);
				behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
			}
		});
		dialog.setContentView(popupMenu);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setCancelable(true);
		dialog.show();
	}

	/**
	 * Opens PlaybackSpeedFragment as the layout picker, handing it the module, its id and this
	 * fragment as the listener.
	 */
	public final void showLayoutPicker() {
		PlaybackSpeedFragment newFragment = PlaybackSpeedFragment.newInstance();
		newFragment.moduleId = moduleId;
		newFragment.module = this.module;
		newFragment.listener = this;
		newFragment.show(getActivity().getSupportFragmentManager(), "exoVideoPlayerSpeedFragment");
		newFragment.setDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {

			}
		});
	}


	/**
	 * When confirmation is enabled, both buttons share one listener and only the positive button
	 * starts the task. Without confirmation, the task starts at once.
	 */
	public void confirmMarkAllRead() {
		try {

			DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
						case DialogInterface.BUTTON_POSITIVE:
							MarkAllReadTask task = new MarkAllReadTask();
							task.execute();
							break;
					}
				}
			};

			if (appContext.settings.isConfirmMarkAllRead()) {
				MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(getActivity());
				builder.setMessage(R.string.confirm_message).setPositiveButton(getString(R.string.ok), dialogClickListener).setNegativeButton(getString(R.string.cancel), dialogClickListener).show();
			} else {
				MarkAllReadTask task = new MarkAllReadTask();
				task.execute();
			}

		} catch (Exception ex) {
			ErrorLogger.logException(ex);
		}

	}

	/**
	 * On confirm, ClearFeedsTask unsubscribes the module and leaves this screen.
	 */
	public final void confirmUnsubscribe() {
		try {
			SweetAlertDialog prDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.WARNING_TYPE);
			prDialog.setContentText(getResources().getString(R.string.confirm_message));
			prDialog.setConfirmText(getResources().getString(R.string.yes).toUpperCase());
			prDialog.setCancelText(getResources().getString(R.string.cancel).toUpperCase());
			prDialog.setCancelable(true);
			prDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {

				@Override
				public void onClick(SweetAlertDialog sDialog) {
					ClearFeedsTask task = new ClearFeedsTask();
					task.execute();
					sDialog.dismiss();
				}

			});
			prDialog.setCancelButton(getResources().getString(R.string.cancel), new SweetAlertDialog.OnSweetClickListener() {

				@Override
				public void onClick(SweetAlertDialog sDialog) {
					sDialog.dismiss();
				}
			});

			prDialog.show();
		} catch (Exception ex) {
			ErrorLogger.logException(ex);
		}
	}

	@Override
	public void onLayoutSelected(String layout) {
		this.module.setLayout(layout);
		List<FeedItem> items = adapter.getItems();
		if (!appContext.isAdFree) {
			insertSpacers(items, true, false);
			// insertSpacers removed the leading null along with the old spacers, so it is added
			// back at index 0.
			items.add(0, null);
		}
		recyclerView.setAdapter(null);
		recyclerView.setLayoutManager(null);
		applyLayout(true, items, false, true);

		if (adapter.getItemCount() == 0) {
			emptyView.setVisibility(View.VISIBLE);
			recyclerView.setVisibility(View.GONE);
		} else {
			emptyView.setVisibility(View.GONE);

			if (recyclerView.getAdapter() == null) {
				recyclerView.setAdapter(adapter);
			}
			recyclerView.setVisibility(View.VISIBLE);
		}
	}

	public final void scrollToSavedItem(int pos) {
		// Scans the whole list and scrolls to the last match, pos positions earlier. An item at 10
		// with pos 3 scrolls to 7.
		try {
			if (scrollFeedItemId != null && adapter != null) {
				for (int i = 0; i < adapter.getItemCount(); i++) {
					FeedItem feedItem = adapter.getItem(i);
					if (feedItem != null && feedItem.getFeedItemId().equals(scrollFeedItemId)) {
						recyclerView.getLayoutManager().scrollToPosition(i - pos);
					}
				}
			}

		} catch (Exception ex) {
			ErrorLogger.logException(ex);
		} finally {
			// The id is cleared in finally, so the saved position is used at most once even if
			// scrolling fails.
			scrollFeedItemId = null;
		}
	}

	@Override
	public void onBroadcastReceived(Intent intent) {
		try {
			// Broadcasts only trigger a reload while the fragment is visible.
			if (isVisible()) {
				refreshFeedItems();
			}
		} catch (Exception ex) {
			ErrorLogger.logException(ex);
		}
	}

	public void refreshFeedItems() {
		// Starts a RefreshTask unless one is already running. A request made while one runs is
		// dropped, not queued.
		try {
			if (refreshTask == null || refreshTask.getStatus() == AsyncTaskBase.TaskStatus.FINISHED) {
				refreshTask = new RefreshTask();
				refreshTask.execute();
			}
		} catch (Exception ex) {
			ErrorLogger.logException(ex);
		}
	}

	public void reloadFeedItems() {
		// Same guard as refreshFeedItems, for the lighter ReloadTask.
		try {
			if (reloadTask == null || reloadTask.getStatus() == AsyncTaskBase.TaskStatus.FINISHED) {
				reloadTask = new ReloadTask();
				reloadTask.execute();
			}
		} catch (Exception ex) {
			ErrorLogger.logException(ex);
		}
	}

	public void updateTitle() {
		// The title is the search term if set, else the preview title, else the module's display
		// name. It is only set after onResume has found the app bar search view. Exceptions
		// without a message are not logged.
		try {
			if (appBarSearchView != null) {
				if (!TextUtils.isEmpty(searchTerm)) {
					mainActivity.setToolbarTitle(searchTerm);
				} else if (!TextUtils.isEmpty(previewTitle)) {
					mainActivity.setToolbarTitle(previewTitle);
				} else if (module != null) {
					String name = TitleUtils.getDisplayName(appContext, module.getName());
					mainActivity.setToolbarTitle(name);
				}
			}
		} catch (Exception ex) {
			if (ex.getMessage() != null) {
				ErrorLogger.logException(ex);
			}
		}
	}

	public final void openChannel(int position) {
		OpenChannelTask task = new OpenChannelTask(position);
		task.execute();
	}

	public final void toggleStar(int position) {
		try {
			ToggleStarTask task = new ToggleStarTask(position);
			task.execute();
		} catch (Exception ex) {
			ErrorLogger.logException(ex);
		}
	}

	public final void toggleRead(int position) {
		try {
			ToggleReadTask task = new ToggleReadTask(position);
			task.execute();
		} catch (Exception ex) {
			ErrorLogger.logException(ex);
		}
	}

	public final void togglePlayed(int position) {
		try {
			TogglePlayedTask task = new TogglePlayedTask(position);
			task.execute();
		} catch (Exception ex) {
			ErrorLogger.logException(ex);
		}
	}

	public final void refreshModuleFeeds() {
		// The second argument is passed as true, as in the full sync from onRefresh.
		appContext.syncManager.syncModule(moduleId, true);
	}

	public final void unregisterDownloadReceiver() {
		getActivity().unregisterReceiver(downloadReceiver);
	}

	/**
	 * The host receives the loaded items with the paging state and the position that was tapped.
	 */
	public interface OnItemQueryListener {
		void onFeedItemSelected(List<FeedItem> items, com.appyet.data.Module module, FeedSettings.DisplayType displayType, String searchTerm, int pageIndex, boolean loadingComplete, int position, Long moduleId);
	}

	/**
	 * Finds the module that owns the feed of the item at position and opens it. The lookup runs in
	 * the background, and the opening waits for onPostExecute.
	 */
	public class OpenChannelTask extends AsyncTaskBase<Void, Void, Void> {
		public final int position;
		public com.appyet.data.Module module;

		public OpenChannelTask(int position) {
			this.position = position;
		}

		@Override
		public void onPreExecute() {
			super.onPreExecute();
			try {
				showRefreshDelayed();
			} catch (Exception ex) {
				ErrorLogger.logException(ex);
			}
		}

		@Override
		public Void doInBackground(Void... params) {
			try {
				FeedItem feedItem = adapter.getItem(position);
				if (feedItem != null && feedItem.getFeed() != null) {
					// Feeds are looked up in feedsById as last filled by RefreshTask, and a feed
					// missing there opens nothing.
					Feed feed = feedsById.get(feedItem.getFeed().getFeedId());
					if (feed != null) {
						module = appContext.database.getModule(feed.getModuleId());
					}
				}
			} catch (Exception ex) {
				ErrorLogger.logException(ex);
			}
			return null;
		}

		@Override
		public void onPostExecute(Void result) {
			super.onPostExecute(result);
			try {
				// A fragment no longer attached has no activity to open the module from.
				if (!isAdded()) {
					return;
				}

				if (module != null) {
					mainActivity.openModule(module.getType(), module.getModuleId(), module.getGuid(), true, true);
				}

			} catch (Exception ex) {
				ErrorLogger.logException(ex);
			}
		}

	}

	/**
	 * Reads the item on the main thread, flips its star in memory and the database in the
	 * background, then redraws the row.
	 */
	public class ToggleStarTask extends AsyncTaskBase<Void, Void, Void> {
		public int position;
		public FeedItem feedItem;

		public ToggleStarTask(int position) {
			this.position = position;
		}

		@Override
		public void onPreExecute() {
			super.onPreExecute();

			showRefreshDelayed();

			try {
				feedItem = getItemAt(position);
				if (feedItem == null) {
					return;
				}
			} catch (Exception ex) {
				ErrorLogger.logException(ex);
			}

		}

		@Override
		public Void doInBackground(Void... params) {
			try {
				if (feedItem == null) {
					return null;
				}

				if (feedItem.getIsStar()) {
					feedItem.setIsStar(false);
					appContext.database.updateIsStar(feedItem.getFeedItemId(), false);
				} else {
					feedItem.setIsStar(true);
					appContext.database.updateIsStar(feedItem.getFeedItemId(), true);

					// Starring can also mark the item unread when that setting is on. Unstarring
					// leaves the read state alone.
					boolean markUnreadOnStar = appContext.settings.isUnreadOnStar();
					if (markUnreadOnStar) {
						feedItem.setIsRead(false);
						appContext.database.updateIsRead(feedItem, false);

					}
				}

			} catch (Exception ex) {
				ErrorLogger.logException(ex);
			}

			return null;
		}

		@Override
		public void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (!isAdded()) {
				return;
			}
			scheduleRefreshStop();
			// The updated item is handed to the adapter once the spinner stop is scheduled.
			adapter.updateItem(feedItem);
		}
	}

	/**
	 * Flips the read flag in memory and the database, then redraws the row and refreshes the
	 * unread counts.
	 */
	public class ToggleReadTask extends AsyncTaskBase<Void, Void, Void> {
		public FeedItem feedItem;
		public int position;

		public ToggleReadTask(int position) {
			this.position = position;
		}

		@Override
		public void onPreExecute() {
			super.onPreExecute();

			showRefreshDelayed();

			try {
				feedItem = getItemAt(position);
				if (feedItem == null) {
					return;
				}
			} catch (Exception ex) {
				ErrorLogger.logException(ex);
			}

		}

		@Override
		public Void doInBackground(Void... params) {
			try {

				if (feedItem.getIsRead()) {
					feedItem.setIsRead(false);
					appContext.database.updateIsRead(feedItem, false);
				} else {
					feedItem.setIsRead(true);
					appContext.database.updateIsRead(feedItem, true);
				}
			} catch (Exception ex) {
				ErrorLogger.logException(ex);
			}

			return null;
		}

		@Override
		public void onPostExecute(Void result) {
			if (!isAdded()) {
				return;
			}
			scheduleRefreshStop();
			adapter.updateItem(feedItem);
			mainActivity.updateUnreadCounts();
		}
	}

	/**
	 * Flips the played state of a media item through its playback position and read flag, then
	 * redraws the row and updates unread counts.
	 */
	public class TogglePlayedTask extends AsyncTaskBase<Void, Void, Void> {
		public FeedItem feedItem;
		public int position;

		public TogglePlayedTask(int position) {
			this.position = position;
		}

		@Override
		public void onPreExecute() {
			super.onPreExecute();

			showRefreshDelayed();

			try {
				feedItem = getItemAt(position);
				if (feedItem == null) {
					return;
				}
			} catch (Exception ex) {
				ErrorLogger.logException(ex);
			}

		}

		@Override
		public Void doInBackground(Void... params) {
			try {

				// Position equal to a positive duration means finished, so it is reset to 0 and
				// marked unread. For duration 300 and position 300 the result is position 0,
				// unread. From 0 the next toggle takes the second branch and jumps back to 300,
				// read.
				if (feedItem.getEnclosureCurrentPosition() != null && feedItem.getEnclosureDuration() != null && feedItem.getEnclosureDuration() > 0 && feedItem.getEnclosureDuration().equals(feedItem.getEnclosureCurrentPosition())) {
					if (feedItem.getIsRead()) {
						feedItem.setIsRead(false);
						appContext.database.updateIsRead(feedItem, false);
					}

					feedItem.setEnclosureCurrentPosition(0);
					appContext.database.updateEnclosurePosition(feedItem.getFeedItemId(), 0);

				} else if (feedItem.getEnclosureDuration() != null && feedItem.getEnclosureDuration() != 0) {

					feedItem.setEnclosureCurrentPosition(feedItem.getEnclosureDuration());

					if (!feedItem.getIsRead()) {
						feedItem.setIsRead(true);
						appContext.database.updateIsRead(feedItem, true);
					}

					appContext.database.updateEnclosurePosition(feedItem.getFeedItemId(), feedItem.getEnclosureCurrentPosition());

				} else if (feedItem.getEnclosureCurrentPosition() != null && feedItem.getEnclosureCurrentPosition() > 0) {

					feedItem.setEnclosureCurrentPosition(0);

					if (feedItem.getIsRead()) {
						feedItem.setIsRead(false);
						appContext.database.updateIsRead(feedItem, false);
					}
					appContext.database.updateEnclosurePosition(feedItem.getFeedItemId(), feedItem.getEnclosureCurrentPosition());
				} else {
					feedItem.setEnclosureCurrentPosition(1);

					if (!feedItem.getIsRead()) {
						feedItem.setIsRead(true);
						appContext.database.updateIsRead(feedItem, true);
					}

					appContext.database.updateEnclosurePosition(feedItem.getFeedItemId(), feedItem.getEnclosureCurrentPosition());
				}

			} catch (Exception ex) {
				ErrorLogger.logException(ex);
			}

			return null;
		}

		@Override
		public void onPostExecute(Void result) {
			if (!isAdded()) {
				return;
			}
			scheduleRefreshStop();
			adapter.updateItem(feedItem);
			mainActivity.updateUnreadCounts();
		}
	}

	public class MarkAllReadTask extends AsyncTaskBase<Void, Void, Void> {

		MarkAllReadTask() {

		}

		@Override
		public void onPreExecute() {
			super.onPreExecute();
			showRefreshDelayed();
		}

		@Override
		public Void doInBackground(Void... params) {
			try {
				// Feed, Media and FeedGroup modules are marked read as a whole. FeedQuery uses the
				// SQL of the first metadata entry whose module Guid matches. Any other type, or no
				// module, marks only the items currently loaded.
				if (module != null && (module.getType().equals("Feed") || module.getType().equals("Media") || module.getType().equals("FeedGroup"))) {
					appContext.database.markModuleRead(moduleId);
				} else if (module != null && module.getType().equals("FeedQuery")) {

					// Stops at the first metadata entry that matches. If none matches, nothing is
					// marked.
					for (MetadataModuleFeedSql moduleFeedSql : appContext.metadata.MetadataModuleFeedSqls) {
						for (MetadataModule metadataModule : appContext.metadata.MetadataModules) {
							if (metadataModule.Id == moduleFeedSql.ModuleId && metadataModule.Guid.equals(module.getGuid())) {
								appContext.database.markReadByQuery(moduleFeedSql.Query);
								return null;
							}
						}
					}
				} else {
					// This path marks only the rows loaded so far, spacer nulls included.
					List<FeedItem> feedItems = adapter.getItems();
					appContext.database.markItemsRead(feedItems);
				}

			} catch (Exception ex) {
				ErrorLogger.logException(ex);
			}

			return null;
		}

		@Override
		public void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (!isAdded()) {
				return;
			}
			// The list is reloaded from the database so the new read flags show, then the spinner
			// stop is scheduled.
			refreshFeedItems();
			scheduleRefreshStop();
			mainActivity.updateUnreadCounts();
		}
	}

	/**
	 * Unsubscribes the current module, cleans up the database and then pops the back stack, since
	 * the list no longer has a subscribed module to show.
	 */
	public class ClearFeedsTask extends AsyncTaskBase<Void, Void, Void> {

		public ClearFeedsTask() {

		}

		@Override
		public void onPreExecute() {
		}

		@Override
		public Void doInBackground(Void... params) {
			appContext.database.setModuleSubscribed(moduleId, false);
			appContext.database.cleanUp();
			return null;
		}

		@Override
		public void onProgressUpdate(Void... progress) {

		}

		@Override
		public void onPostExecute(Void result) {
			if (!isAdded()) {
				return;
			}
			getActivity().getSupportFragmentManager().popBackStack();
		}

	}

	/**
	 * With no items given, it queries the current view and deletes what qualifies, showing an undo
	 * snackbar when showUndo is set. With items given, the query is skipped and those items are
	 * passed on directly.
	 */
	public class DeleteAllTask extends AsyncTaskBase<Void, Void, Void> {

		public final boolean showUndo;
		public int deletedCount = 0;
		public List<FeedItem> items;
		public List<FeedItem> deletedItems;
		public boolean fromDatabase;
		public boolean onlyRead;

		public DeleteAllTask(List<FeedItem> items, boolean showUndo, boolean onlyRead) {
			this.showUndo = showUndo;

			// fromDatabase is false exactly when no item list was passed in, which is when the
			// view is queried below.
			if (items == null) {
				this.items = new ArrayList<FeedItem>();
				this.onlyRead = onlyRead;
				fromDatabase = false;
			} else {
				this.items = items;
				this.onlyRead = onlyRead;
				fromDatabase = true;
			}
		}

		@Override
		public void onPreExecute() {
			super.onPreExecute();
			try {
				showRefreshDelayed();
			} catch (Exception ex) {
				ErrorLogger.logException(ex);
			}
		}

		@Override
		public Void doInBackground(Void... params) {
			try {
				if (!fromDatabase) {
					switch (displayType) {
						case All:
							// Every query is capped at 50000 rows from offset 0, so at most that
							// many items are deleted in one run.
							deletedItems = appContext.database.getAllFeedItems(50000L, 0L);
							break;
						case Download:
							deletedItems = appContext.database.getFeedItemsWhere("EnclosureLink is not null AND IsDeleted = 0", getDownloadIds(), 50000L, 0L);
							break;
						case FeedGroup:
							FeedGroupData data = new Gson().fromJson(module.getJsonData(), FeedGroupData.class);
							if (data != null && data.feedIds != null && data.feedIds.size() > 0) {
								deletedItems = appContext.database.getFeedGroupItems(data, 50000L, 0L);
							}
							break;
						case FeedQuery:
							deletedItems = appContext.feedRegistry.queryFeedItems(module, 50000L, 0L);
							break;
						case Media:
						case Module:
							deletedItems = appContext.database.getModuleFeedItems(moduleId, 50000L, 0L);
							break;
						case Search:
							deletedItems = appContext.database.searchFeedItems(searchTerm, 50000L, 0L);
							break;
						default:
							break;
					}

					for (FeedItem item : deletedItems) {
						// Starred items are always kept. With onlyRead set, unread items are kept
						// too.
						if ((onlyRead && !item.getIsRead()) || item.getIsStar()) {
							continue;
						}

						Hashtable<Long, MetadataModuleFeed> metadataFeeds = appContext.feedRegistry.metadataFeeds;
						MetadataModuleFeed metadataModuleFeed = metadataFeeds.get(item.getFeed().getFeedId());
						// Feeds with metadata that forbids deletion are skipped, and feeds without
						// metadata are deletable.
						if (metadataModuleFeed == null || metadataModuleFeed.IsAllowDelete) {
							items.add(item);
						}
					}
				}

				if (items != null) {
					// deletedCount is whatever deleteFeedItems returns, and the snackbar shows
					// that number.
					deletedCount = appContext.database.deleteFeedItems(items, showUndo);
				}

			} catch (Exception ex) {
				ErrorLogger.logException(ex);
			}

			return null;
		}

		@Override
		public void onPostExecute(Void result) {
			super.onPostExecute(result);
			try {
				if (!isAdded()) {
					return;
				}
				if (showUndo) {
					refreshFeedItems();
					scheduleRefreshStop();
					mainActivity.updateUnreadCounts();
					Snackbar snackbar = Snackbar.make(getActivity().findViewById(R.id.main_coordinator_layout), (deletedCount) + " " + getResources().getString(R.string.deleted), 6000);
					appContext.themeManager.styleSnackbar(snackbar);
					// Undo runs the task again with the same items and showUndo false, so
					// deleteFeedItems gets false and no snackbar follows.
					snackbar.setAction(R.string.undo, view -> undoDeleteAll(view));
					snackbar.show();
					mainActivity.refreshAds();
				} else {
					refreshFeedItems();
				}

			} catch (Exception ex) {
				ErrorLogger.logException(ex);
			}
		}

		private void undoDeleteAll(View view) {
			DeleteAllTask task = new DeleteAllTask(items, false, onlyRead);
			task.execute();
		}

	}

	/**
	 * Deletes one item in the background when its feed allows it. The first run passes true and
	 * removes the row at once, offering undo. The undo run passes false and reloads the list
	 * shortly after.
	 */
	public class DeleteItemTask extends AsyncTaskBase<Void, Void, Void> {
		public FeedItem feedItem;
		public final boolean deleteFromDatabase;

		public DeleteItemTask(FeedItem feedItem, boolean deleteFromDatabase) {
			this.feedItem = feedItem;
			this.deleteFromDatabase = deleteFromDatabase;
		}

		@Override
		public void onPreExecute() {
			super.onPreExecute();
			showRefreshDelayed();
		}

		@Override
		public Void doInBackground(Void... params) {
			try {

				Hashtable<Long, MetadataModuleFeed> metadataFeeds = appContext.feedRegistry.metadataFeeds;
				MetadataModuleFeed metadataModuleFeed = metadataFeeds.get(feedItem.getFeed().getFeedId());

				if (metadataModuleFeed == null || metadataModuleFeed.IsAllowDelete) {
					appContext.database.deleteFeedItem(feedItem, deleteFromDatabase);
				}
			} catch (Exception ex) {
				ErrorLogger.logException(ex);
			}

			return null;
		}

		@Override
		public void onPostExecute(Void result) {
			super.onPostExecute(result);

			if (!isAdded()) {
				return;
			}

			// The row is removed from the adapter and its list right away, without waiting for a
			// reload.
			if (deleteFromDatabase) {
				adapter.removeItem(feedItem);
				List<FeedItem> items = adapter.getItems();
				if (appContext.feedRegistry != null) {
					if (items != null) {
						items.remove(feedItem);
					}
				}
				Snackbar snackbar = Snackbar.make(getActivity().findViewById(R.id.main_coordinator_layout), 1 + " " + getResources().getString(R.string.deleted), 6000);
				appContext.themeManager.styleSnackbar(snackbar);
				// Undo runs the task again for the same item with false, which reloads the list
				// half a second later.
				snackbar.setAction(R.string.undo, view -> undoDelete(view));
				snackbar.show();
				mainActivity.refreshAds();
			} else {
				new Handler().postDelayed(new Runnable() {
					public void run() {
						refreshFeedItems();
					}
				}, 500);
			}
			scheduleRefreshStop();
			// Both paths schedule the spinner stop and refresh the unread counts.
			mainActivity.updateUnreadCounts();
		}

		private void undoDelete(View view) {
			new DeleteItemTask(feedItem, false).execute();
		}

	}

	/**
	 * Loads modules, feeds and metadata, then the first page for the display type. It pads the
	 * result with spacers and a leading null. The adapter's items are replaced, or a new adapter
	 * is built when none is attached.
	 */
	public class RefreshTask extends AsyncTaskBase<Void, Void, Void> {
		public List<FeedItem> items;

		@Override
		public void onPreExecute() {
			super.onPreExecute();
			emptyView.setVisibility(View.GONE);
			showRefreshDelayed();
			// Paging starts over, and the scroll listener is reset so it can ask for pages again.
			pageIndex = 0;
			loadingComplete = false;
			if (scrollListener != null) {
				scrollListener.reset();
			}
			// For example, after two appended pages the adapter may hold 150 items and 16 nulls.
			// The count of 166 then becomes the limit of the reload query.
			if (adapter != null && adapter.getItemCount() > 50L) {
				pageSize = adapter.getItemCount();
			} else {
				pageSize = 50L;
			}
		}

		@Override
		public Void doInBackground(Void... params) {
			try {
				List<com.appyet.data.Module> modules = appContext.database.getModules();
				if (modulesById == null) {
					modulesById = new Hashtable<Long, com.appyet.data.Module>();
				}

				// Modules are added or overwritten by id. The map is emptied only when the module
				// query returns null.
				if (modules != null) {
					for (com.appyet.data.Module module : modules) {
						modulesById.put(module.getModuleId(), module);
					}
				} else {
					modulesById.clear();
				}

				if (moduleId != null) {
					module = modulesById.get(moduleId);
				} else {
					module = null;
				}

				List<Feed> feeds = appContext.database.getFeeds();
				appContext.feedRegistry.feeds = feeds;

				if (feedsById == null) {
					feedsById = new Hashtable<Long, Feed>();
				}

				// The metadata map is cleared and refilled on every run. Each feed is paired with
				// the first metadata entry whose Guid matches.
				Hashtable<Long, MetadataModuleFeed> metadataFeeds = appContext.feedRegistry.metadataFeeds;
				if (metadataFeeds == null) {
					metadataFeeds = new Hashtable<Long, MetadataModuleFeed>();
					appContext.feedRegistry.metadataFeeds = metadataFeeds;
				} else {
					metadataFeeds.clear();
				}

				if (feeds != null) {
					for (Feed feed : feeds) {
						feedsById.put(feed.getFeedId(), feed);

						for (MetadataModuleFeed metadataModuleFeed : appContext.metadata.MetadataModuleFeeds) {
							if (metadataModuleFeed.Guid.equals(feed.getGuid())) {
								appContext.feedRegistry.metadataFeeds.put(feed.getFeedId(), metadataModuleFeed);
								break;
							}
						}

					}
				} else {
					feedsById.clear();
				}

				appContext.feedRegistry.feedsById = feedsById;

				switch (displayType) {

					case Module:
						// pageIndex is 0 here, so the limit is pageSize and the offset 0.
						items = appContext.database.getModuleFeedItems(moduleId, pageSize * (pageIndex + 1), 0L);
						break;
					case FeedGroup:

						FeedGroupData data = new Gson().fromJson(module.getJsonData(), FeedGroupData.class);
						if (data != null && data.feedIds != null && data.feedIds.size() > 0) {
							items = appContext.database.getFeedGroupItems(data, pageSize * (pageIndex + 1), 0L);
						}
						break;
					case All:
						items = appContext.database.getAllFeedItems(pageSize * (pageIndex + 1), 0L);
						break;
					case Search:
						items = appContext.database.searchFeedItems(searchTerm, pageSize * (pageIndex + 1), 0L);
						break;
					case Media:
						items = appContext.database.getModuleFeedItems(moduleId, pageSize * (pageIndex + 1), 0L);
						break;
					case FeedQuery:
						items = appContext.feedRegistry.queryFeedItems(module, pageSize * (pageIndex + 1), 0L);
						break;
					case Download:
						items = appContext.database.getFeedItemsWhere("EnclosureLink is not null AND IsDeleted = 0", getDownloadIds(), pageSize * (pageIndex + 1), 0L);
						break;
					case Preview:
						// The link is tried as RSS, then Atom, then RDF, and each later parser
						// runs only when the one before failed or returned null. The first success
						// also records the feed type.
						Feed feed = new Feed();
						feed.setLink(previewLink);
						try {
							FeedParseResult feedResult = null;
							RssParser rssParser = new RssParser(appContext);
							feedResult = rssParser.parse(feed);
							if (feedResult != null && feedResult.getStatus() == FeedParseResult.Status.Success) {
								feedResult.getFeed().setFeedType(Feed.FeedTypeEnum.RSS);
							}
							if (feedResult == null || feedResult.getStatus() == FeedParseResult.Status.Failed) {
								AtomParser atomParser = new AtomParser(appContext);
								feedResult = atomParser.parse(feed);
								if (feedResult != null && feedResult.getStatus() == FeedParseResult.Status.Success) {
									feedResult.getFeed().setFeedType(Feed.FeedTypeEnum.ATOM);
								}
							}
							if (feedResult == null || feedResult.getStatus() == FeedParseResult.Status.Failed) {
								RdfParser rdfParser = new RdfParser(appContext);
								feedResult = rdfParser.parse(feed);
								if (feedResult != null && feedResult.getStatus() == FeedParseResult.Status.Success) {
									feedResult.getFeed().setFeedType(Feed.FeedTypeEnum.RDF);
								}
							}
							if (feedResult == null || feedResult.getStatus() == FeedParseResult.Status.Failed || feedResult.getFeed() == null || feedResult.getFeed().getFeedItems() == null) {
								return null;
							}
							// A NoChange result returns without setting items.
							if (feedResult.getStatus() != FeedParseResult.Status.NoChange) {
								long feedItemId = 0;
								items = feedResult.getFeed().getFeedItems();
								// Parsed items get ids counting up from 0 and a synthetic feed
								// with id -1, which is registered in the feed registry so the
								// adapter can look it up.
								module = new com.appyet.data.Module();

								Feed previewFeed = new Feed();
								previewFeed.setFeedId(Long.valueOf(-1));
								previewFeed.setLink(previewLink);
								previewFeed.setTitle(previewTitle);

								if (previewImages != null && previewImages.size() > 0) {
									previewFeed.setImageLink(previewImages.get(0));
								}
								appContext.feedRegistry.feedsById.put(previewFeed.getFeedId(), previewFeed);
								for (FeedItem feedItem : items) {
									feedItem.setFeed(previewFeed);
									feedItem.setFeedItemId(feedItemId);
									appContext.syncManager.prepareFeedItem(previewFeed, feedItem);
									feedItemId += 1;
								}
								appContext.syncManager.processFeedItems(items, false);
							} else {
								return null;
							}
						} catch (Exception ex) {
							ErrorLogger.logException(ex);
						}

					// The Preview case has no break and falls through to this default.
					default:
						break;
				}
				if (items == null) {
					items = new ArrayList<FeedItem>();
				}

				// loadedCount is taken before any nulls are added, so it counts real items only.
				loadedCount = items.size();

				if (items != null) {
					for (int i = 0; i < items.size(); i++) {
						items.get(i).setFlag(FeedItem.FlagEnum.None);
					}
				}

				if (!appContext.isAdFree) {
					insertSpacers(items, false, false);
				}
				// The leading null is always added. An empty result therefore has size 1, which
				// onPostExecute treats as empty.
				items.add(0, null);

			} catch (Exception ex) {
				ErrorLogger.logException(ex);
			}

			return null;
		}

		@Override
		public void onPostExecute(Void result) {
			super.onPostExecute(result);
			try {

				if (!isAdded()) {
					return;
				}

				scheduleRefreshStop();
				if (!(getParentFragment() instanceof SectionHost)) {
					updateTitle();
				}
				// An attached adapter gets its items replaced in place. Without one, applyLayout
				// builds adapter and layout manager from these items.
				if (adapter != null && recyclerView.getAdapter() != null) {
					adapter.replaceItems(items);
				} else {
					applyLayout(true, items, false, false);
				}

				// A count of 1 means only the leading null is left, so the empty view is shown
				// instead of the list.
				if (adapter.getItemCount() == 1) {
					emptyView.setVisibility(View.VISIBLE);
					recyclerView.setVisibility(View.GONE);
				} else {
					emptyView.setVisibility(View.GONE);
					if (recyclerView.getAdapter() == null) {
						recyclerView.setAdapter(adapter);
					}
					recyclerView.setVisibility(View.VISIBLE);

				}
			} catch (Exception ex) {
				ErrorLogger.logException(ex);
			}
			// Cleared so refreshFeedItems can start the next run.
			refreshTask = null;
		}
	}

	// Re-reads the shown items from the database and applies any changes in place
	public class ReloadTask extends AsyncTaskBase<Void, Void, Void> {
		public List<FeedItem> items;
		public Hashtable<Long, FeedItem> itemsById;
		public boolean changed;

		@Override
		public void onPreExecute() {
			super.onPreExecute();
			emptyView.setVisibility(View.GONE);
			showRefreshDelayed();
		}

		@Override
		public Void doInBackground(Void... params) {
			try {
				// Fetches the current database rows for the adapter's items, then indexes them by
				// id.
				items = appContext.database.getCurrentFeedItems(adapter.getItems());
				itemsById = new Hashtable<>();
				for (FeedItem item : items) {
					itemsById.put(item.getFeedItemId(), item);
				}
				for (int i = 0; i < adapter.getItemCount(); i++) {
					FeedItem feedItem = adapter.getItem(i);
					// Only rows with a non-negative id are compared. When the database copy
					// differs, its values are applied to the shown item in place and the change is
					// flagged.
					if (feedItem != null && feedItem.getFeedItemId() != null && feedItem.getFeedItemId() >= 0) {
						FeedItem latest = itemsById.get(feedItem.getFeedItemId());
						if (latest != null && !latest.compare(feedItem, appContext)) {
							feedItem.applyChange(latest);
							changed = true;
						}
					}
				}
			} catch (Exception ex) {
				ErrorLogger.logException(ex);
			}
			return null;
		}

		@Override
		public void onPostExecute(Void result) {
			super.onPostExecute(result);
			try {
				if (!isAdded()) {
					return;
				}
				scheduleRefreshStop();
				if (!(getParentFragment() instanceof SectionHost)) {
					updateTitle();
				}
				// The adapter is told about changes only when at least one item changed.
				if (adapter != null && recyclerView.getAdapter() != null && changed) {
					adapter.notifyDataSetChanged();
				}
				if (adapter.getItemCount() == 1) {
					emptyView.setVisibility(View.VISIBLE);
					recyclerView.setVisibility(View.GONE);
				} else {
					emptyView.setVisibility(View.GONE);
					if (recyclerView.getAdapter() == null) {
						recyclerView.setAdapter(adapter);
					}
					recyclerView.setVisibility(View.VISIBLE);
				}
				// The layout is reapplied afterwards to keep the background in step with the
				// current theme and layout.
				applyLayout(false, null, false, false);
			} catch (Exception ex) {
				ErrorLogger.logException(ex);
			}
			reloadTask = null;
		}
	}

	/**
	 * Fetches the next 50 items after those already shown and appends them, spaced like the rest
	 * of the list.
	 */
	public class ItemLoadTask extends AsyncTaskBase<Void, Void, Void> {
		public List<FeedItem> items;

		@Override
		public void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		public Void doInBackground(Void... params) {
			try {
				// pageIndex is raised before the query, so the first append uses 1.
				pageIndex = pageIndex + 1;

				if (adapter != null && !loadingComplete) {
					switch (displayType) {
						case All:
							// The offset is pageSize + (pageIndex - 1) * 50. With pageSize 50 the
							// appends start at 50, 100, 150, and after a refresh that set pageSize
							// to 166 the first one starts at 166.
							items = appContext.database.getAllFeedItems(50L, pageSize + (pageIndex - 1) * 50L);
							break;
						case Media:
						case Module:
							items = appContext.database.getModuleFeedItems(moduleId, 50L, pageSize + (pageIndex - 1) * 50L);
							break;
						case FeedGroup:
							FeedGroupData data = new Gson().fromJson(module.getJsonData(), FeedGroupData.class);
							if (data != null && data.feedIds != null && data.feedIds.size() > 0) {
								items = appContext.database.getFeedGroupItems(data, 50L, pageSize + (pageIndex - 1) * 50L);
							}
							break;
						case Search:
							items = appContext.database.searchFeedItems(searchTerm, 50L, pageSize + (pageIndex - 1) * 50L);
							break;
						case FeedQuery:
							items = appContext.feedRegistry.queryFeedItems(module, 50L, pageSize + (pageIndex - 1) * 50L);
							break;
						case Download:
							items = appContext.database.getFeedItemsWhere("EnclosureLink is not null AND IsDeleted = 0", getDownloadIds(), 50L, pageSize + (pageIndex - 1) * 50L);
							break;
						default:
							break;
					}

				}
				if (!appContext.isAdFree) {
					insertSpacers(items, false, true);
				}
			} catch (Exception ex) {
				ErrorLogger.logException(ex);
			}
			return null;
		}

		@Override
		public void onPostExecute(Void result) {
			super.onPostExecute(result);
			try {
				if (!isAdded()) {
					return;
				}
				// An empty or missing page ends paging without touching the adapter.
				if (items == null || items.size() == 0) {
					loadingComplete = true;
					return;
				}

				adapter.appendItems(items);
				loadedCount = adapter.getItemCount();
				// A page shorter than 50 entries is taken as the last one.
				if (items.size() < 50L) {
					loadingComplete = true;
				}

			} catch (Exception ex) {
				ErrorLogger.logException(ex);
			}
		}

	}

	/**
	 * Wires taps and long presses on rows through ItemClickSupport. It is called again after each
	 * new layout manager.
	 */
	public final void setupItemListeners() {
		ItemClickSupport.addTo(recyclerView).setOnItemClickListener((parent, position, v) -> onGridItemClick(parent, position, v));
		ItemClickSupport.addTo(recyclerView).setOnItemLongClickListener((parent, position, view) -> onGridItemLongClick(parent, position, view));
	}

	// Inserts empty (null) slots into the list at regular intervals that depend on the current layout
	public final void insertSpacers(List<FeedItem> items, boolean removeNulls, boolean isDesc) {
		// removeNulls strips every null, the leading one included, so callers that want it back
		// add it themselves.
		if (removeNulls) {
			Iterator<FeedItem> iterator = items.iterator();
			while (iterator.hasNext()) {
				FeedItem customNativeAd = iterator.next();
				if (customNativeAd == null) {
					iterator.remove();
				}
			}
		}
		int step = 10;
		int offset = 1;
		Display display = getActivity().getWindowManager().getDefaultDisplay();
		DisplayMetrics outMetrics = new DisplayMetrics();
		display.getMetrics(outMetrics);

		final float density = getResources().getDisplayMetrics().density;
		final float availableWidthDp = outMetrics.widthPixels / density;

		// Column detection matches applyLayout: 1 below 660 dp, 2 from 660 dp. The defaults are
		// step 10 with offset 1 for one column or 2 for two.
		int visibleColumns = 1;

		if (getActivity() != null) {
			offset = 1;
			visibleColumns = 1;

			if (availableWidthDp >= (horizontalPaddingPx * 2 + 640 + 20)) {
				offset = 2;
				visibleColumns = 2;
			}

			if (availableWidthDp >= (horizontalPaddingPx * 2 + 960 + 20)) {
				offset = 2;
				visibleColumns = 2;
			}
		}

		if (this.module != null) {
			if (TextUtils.isEmpty(this.module.getLayout())) {
				this.module.setLayout(appContext.settings.getDefaultLayout());
			}

			// Grid layouts use an offset of three per column, TILE two, with a step five times the
			// offset. A two-column grid gets offset 6 and step 30, a null every 31 entries.
			if (this.module.getLayout().equals("GRID") || this.module.getLayout().equals("GRID_COMPACT") || this.module.getLayout().equals("TILE")) {
				offset = visibleColumns * 3;
				step = offset * 5;
				if (this.module.getLayout().equals("TILE")) {
					offset = visibleColumns * 2;
					step = offset * 5;

				}
			} else if (this.module.getLayout().equals("CARD_MAGAZINE") || this.module.getLayout().equals("CARD_MAGAZINE_X2") || this.module.getLayout().equals("CARD_MAGAZINE_X3") || this.module.getLayout().equals("CARD_MAGAZINE_FLAT") || this.module.getLayout().equals("CARD_MAGAZINE_FLAT_X2") || this.module.getLayout().equals("CARD_MAGAZINE_FLAT_X3")) {

				// CARD_MAGAZINE_X2 and _X3 and their flat forms set offset and step the same way.
				// Plain CARD_MAGAZINE and CARD_MAGAZINE_FLAT keep the defaults.
				if (this.module.getLayout().contains("FLAT")) {
					if (this.module.getLayout().equals("CARD_MAGAZINE_FLAT_X2")) {
						offset = visibleColumns * 2;
						step = offset * 5;
					} else if (this.module.getLayout().equals("CARD_MAGAZINE_FLAT_X3")) {
						offset = visibleColumns * 3;
						step = offset * 5;
					}
				} else if (this.module.getLayout().equals("CARD_MAGAZINE_X2")) {
					offset = visibleColumns * 2;
					step = offset * 5;
				} else if (this.module.getLayout().equals("CARD_MAGAZINE_X3")) {
					offset = visibleColumns * 3;
					step = offset * 5;
				}
			}
		}
		if (isDesc && !removeNulls) {
			// When a page is appended, this continues the spacer rhythm of the list already shown.
			// Take one column in a list layout (offset 1, step 10): a first load of 50 items gets
			// nulls at 1, 12, 23, 34 and 45. The leading null then shifts them to 2, 13, 24, 35
			// and 46, for 56 entries in all. For the next page modCount is (56 - 1 - 2) % 11 = 9,
			// so the first null goes at 10 - 9 = 1 of the page. That is 57 overall, again 11 after
			// the last one.
			int modCount = (adapter.getItems().size() - offset - 2) % (step + 1);
			if (items != null) {
				// Each pass inserts a null and then skips step entries, so page nulls also sit
				// step + 1 apart.
				for (int i = step - modCount; i <= items.size(); i++) {
					items.add(i, null);
					i = i + step;
				}
			}
		} else {
			if (items != null) {
				// Each pass inserts a null and then skips step entries, so nulls sit step + 1
				// apart. With offset 3 and step 15 (a one-column grid) they land at 3, 19, 35 and
				// so on. The bound is checked against the growing list, so a null can end up as
				// the last entry. An empty list gets none, because the first index is already past
				// its size.
				for (int i = offset; i <= items.size(); i++) {
					items.add(i, null);
					i = i + step;
				}
			}
		}

	}
}
