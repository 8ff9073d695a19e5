/*
 * Loads a forum module's statistics in the background and shows them as rows in one card, or an
 * empty view if there are none. onCreate stores the application context, which onCreateView needs
 * to choose the dark or light layout. onActivityCreated reads the module id, hides both result
 * views, then starts LoadStatisticsTask. The task shows the progress bar, loads the forum config
 * if the module has none, fetches the statistics, and on the main thread turns each non-null count
 * into a row of a StatisticsCardWithList. The refresh menu item and an activity result with
 * request code 111 start the same task again.
 */
package app.forum.account;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.appyet.context.ApplicationContext;
import com.betting.tips.prediction.R;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardHeader;
import it.gmariotti.cardslib.library.prototypes.CardWithList;
import it.gmariotti.cardslib.library.prototypes.LinearListView;
import it.gmariotti.cardslib.library.view.CardViewNative;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import app.service.result.ServiceResult;
import app.util.ColorUtils;
import app.util.ErrorLogger;
import app.model.StatisticItem;
import app.model.forum.ForumModule;
import app.model.forum.ForumStatistics;
import app.util.AsyncTaskBase;
import app.util.ViewTintUtils;

public class StatisticsFragment extends Fragment {

	/**
	 * Assigned in onCreate and used for the theme manager, the forum manager, and as the Context
	 * for the card and toasts.
	 */
	public ApplicationContext app;
	public ForumModule module;
	public long moduleId;
	/**
	 * Holds the most recent task, so the refresh item can check whether a load is still running.
	 */
	public LoadStatisticsTask loadTask;

	/**
	 * Both views come from the activity's view tree; after any completed load, at most one of them
	 * is visible.
	 */
	public CardViewNative statsCard;
	public TextView emptyView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = null;
		// check theme
		if (this.app.themeManager.isDarkTheme()) {
			view = inflater.inflate(R.layout.forum_statistics_dark, null);
		} else {
			view = inflater.inflate(R.layout.forum_statistics_light, null);
		}

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// get parameters
		this.moduleId = this.getArguments().getLong("ARG_MODULE_ID");
		this.module = this.app.forumManager.getForumModule(this.moduleId);

		// get views
		statsCard = getActivity().findViewById(R.id.card_statistics_stats);
		// Both start hidden, and the task's result decides which one appears.
		statsCard.setVisibility(View.GONE);
		emptyView = getActivity().findViewById(R.id.empty);
		emptyView.setVisibility(View.GONE);

		// begin task
		this.loadTask = new LoadStatisticsTask();
		this.loadTask.execute();

	}

	/**
	 * Runs one statistics load. The work happens off the main thread, and onPostExecute updates
	 * the views on the main thread.
	 */
	public class LoadStatisticsTask extends AsyncTaskBase<Void, Void, ServiceResult<ForumStatistics>> {

		@Override
		public void onPreExecute() {
			showProgressBar();
		}

		@Override
		public ServiceResult<ForumStatistics> doInBackground(Void... params) {

			try {
				// The module's config is loaded once, here on the background thread, before
				// statistics are requested for it.
				if (StatisticsFragment.this.module.config == null) {
					StatisticsFragment.this.app.forumManager.loadForumConfig(StatisticsFragment.this.moduleId);
				}

				return app.forumManager.getForumStatistics(StatisticsFragment.this.moduleId);

			} catch (Exception e) {
				ErrorLogger.log(e);
				return null;
			}
		}

		@Override
		public void onProgressUpdate(Void... values) {
		}

		@Override
		public void onPostExecute(ServiceResult<ForumStatistics> result) {
			// The fragment may be detached when the task ends; getString and getActivity need it
			// attached, so the method returns before any view work.
			if (!isAdded()) {
				return;
			}

			if (result != null && result.success && result.data != null) {
				// Uses the default locale's pattern, so 1234567 may display as "1,234,567" in an
				// English locale.
				DecimalFormat numberFormat = new DecimalFormat();

				List<StatisticItem> statItems = new ArrayList<StatisticItem>();
				// Each of the six counts is optional: a null one is skipped. The rows keep a fixed
				// order: threads, posts, members, active, online, guests.
				if (result.data.totalThreads != null) {
					StatisticItem threads = new StatisticItem();
					threads.label = getString(R.string.total_threads);
					threads.value = numberFormat.format(result.data.totalThreads);
					statItems.add(threads);
				}
				if (result.data.totalPosts != null) {
					StatisticItem posts = new StatisticItem();
					posts.label = getString(R.string.total_posts);
					posts.value = numberFormat.format(result.data.totalPosts);
					statItems.add(posts);
				}
				if (result.data.totalMembers != null) {
					StatisticItem members = new StatisticItem();
					members.label = getString(R.string.total_members);
					members.value = numberFormat.format(result.data.totalMembers);
					statItems.add(members);
				}

				if (result.data.activeMembers != null) {
					StatisticItem activeMembers = new StatisticItem();
					activeMembers.label = getString(R.string.active_members);
					activeMembers.value = numberFormat.format(result.data.activeMembers);
					statItems.add(activeMembers);
				}

				if (result.data.totalOnline != null) {
					StatisticItem totalOnline = new StatisticItem();
					totalOnline.label = getString(R.string.total_online);
					totalOnline.value = numberFormat.format(result.data.totalOnline);
					statItems.add(totalOnline);
				}

				if (result.data.guestOnline != null) {
					StatisticItem guestOnline = new StatisticItem();
					guestOnline.label = getString(R.string.guest_online);
					guestOnline.value = numberFormat.format(result.data.guestOnline);
					statItems.add(guestOnline);
				}

				// A successful response in which all six counts are null still shows the empty
				// view.
				if (statItems.size() > 0) {
					StatisticsCardWithList card = new StatisticsCardWithList(app);
					card.setItems(statItems);
					// The first load sets the card; later refreshes replace the card already shown
					// in the view.
					if (statsCard.getCard() == null) {
						statsCard.setCard(card);
					} else {
						statsCard.replaceCard(card);
					}
					statsCard.setVisibility(View.VISIBLE);
					emptyView.setVisibility(View.GONE);
				} else {
					statsCard.setVisibility(View.GONE);
					emptyView.setVisibility(View.VISIBLE);
				}
			} else {
				statsCard.setVisibility(View.GONE);
				emptyView.setVisibility(View.VISIBLE);

				// A failed result shows its message only if the message is non-empty.
				if (result != null) {
					if (result.message != null && result.message.length() > 0) {
						Toast.makeText(getActivity(), result.message, Toast.LENGTH_LONG).show();
					}
				}
			}

			// Runs after both the success and failure branches, so every attached completion hides
			// the spinner.
			fadeOutProgress();
		}

	}

	/**
	 * Turns the prepared StatisticItem list into card rows, with a header and a child layout that
	 * match the current theme.
	 */
	public class StatisticsCardWithList extends CardWithList {

		public List<StatisticItem> items;
		public List<ListObject> rows;

		public StatisticsCardWithList(Context context) {
			super(context);
		}

		/**
		 * Items must be set before rows are built, because initChildren iterates them.
		 */
		public void setItems(List<StatisticItem> items) {
			this.items = items;
			// CardWithList's init builds the header and rows through the overrides below, so it
			// runs only after the items are stored.
			init();
		}

		@Override
		public int getChildLayoutId() {
			// The child layout is chosen per theme, just as the fragment's own layout is.
			if (app.themeManager.isDarkTheme()) {
				return com.betting.tips.prediction.R.layout.forum_statistics_cardwithlist_item_dark;
			} else {
				return com.betting.tips.prediction.R.layout.forum_statistics_cardwithlist_item_light;
			}
		}

		@Override
		public CardHeader initCardHeader() {
			// imageUrl is never assigned on this header, so its icon view ends up hidden.
			StatsHeaderCard header = new StatsHeaderCard(getContext());
			header.setTitle(StatisticsFragment.this.getString(com.betting.tips.prediction.R.string.statistics));
			return header;
		}

		@Override
		public void initCard() {
		}

		@Override
		public List<ListObject> initChildren() {
			rows = new ArrayList<ListObject>();
			// Builds one row per item in list order, and every row gets the same icon.
			for (StatisticItem i : items) {
				StatsRowItem r = new StatsRowItem(this);
				r.label = i.label;
				r.value = i.value;
				r.iconRes = com.betting.tips.prediction.R.drawable.label_variant_outline;
				rows.add(r);
			}
			return rows;
		}

		@Override
		public View setupChildView(int position, ListObject object, View convertView, ViewGroup parent) {
			TextView text1 = convertView.findViewById(com.betting.tips.prediction.R.id.row_label);
			TextView value = convertView.findViewById(com.betting.tips.prediction.R.id.row_value);
			ImageView imageView = convertView.findViewById(R.id.icon);

			StatsRowItem row = (StatsRowItem) object;
			text1.setText(row.label);
			// Values longer than 20 characters are cut short. For example, a 25-character value
			// shows its first 19 characters plus "...", which is 22 characters. A value of exactly
			// 20 characters is shown whole.
			if (row.value.length() > 20) {
				value.setText(row.value.substring(0, 19) + "...");
			} else {
				value.setText(row.value);
			}
			imageView.setImageResource(row.iconRes);
			// Tints the icon with the value text's color, so it follows whichever themed row
			// layout was inflated.
			imageView.setColorFilter(value.getCurrentTextColor());

			return convertView;
		}

		/**
		 * Row model holding the display strings and icon. The click listener is attached in the
		 * constructor.
		 */
		public class StatsRowItem extends DefaultListObject {

			public String label;
			public String value;
			public int iconRes;

			public StatsRowItem(Card parentCard) {
				super(parentCard);
				this.initClickListener();
			}

			public final void initClickListener() {
				this.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(LinearListView parent, View view, int position, ListObject object) {
						StatsRowItem statsRow = (StatsRowItem) object;
						// Tapping a row shows the full value in a toast, which shows the text that
						// the row cut short.
						Toast.makeText(app, statsRow.value, Toast.LENGTH_LONG).show();
					}
				});
			}
		}

		public class StatsHeaderCard extends CardHeader {

			public String imageUrl;

			public StatsHeaderCard(Context context) {
				super(context, com.betting.tips.prediction.R.layout.forum_statistics_cardwithlist_header_info);
			}

			@Override
			public void setupInnerViewElements(ViewGroup parent, View view) {
				if (view != null) {

					SimpleDraweeView iconView = view.findViewById(com.betting.tips.prediction.R.id.card_header_ico);
					if (iconView != null) {
						// A null or empty URL hides the icon instead of leaving an empty image
						// slot.
						if (TextUtils.isEmpty(this.imageUrl)) {
							iconView.setVisibility(View.GONE);
						} else {
							try {
								// Passes the old controller so Fresco can reuse it, and turns off
								// autoplay for animated images.
								iconView.setController(Fresco.newDraweeControllerBuilder()
										.setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.parse(this.imageUrl)).build()).setAutoPlayAnimations(false).setOldController(iconView.getController())
										.build());
							} catch (Exception ex) {
								// A bad URI or build failure is only logged; the title below is
								// still set.
								ErrorLogger.log(ex);
							}
						}
					}

					TextView titleView = view.findViewById(com.betting.tips.prediction.R.id.card_header_title);
					if (titleView != null) {
						titleView.setText(this.mTitle);

						// Sets the title color from the theme, overriding the color in the header
						// layout.
						if (app.themeManager.isDarkTheme()) {
							titleView.setTextColor(app.getResources().getColor(com.betting.tips.prediction.R.color.theme_dark_title));
						} else {
							titleView.setTextColor(app.getResources().getColor(com.betting.tips.prediction.R.color.theme_light_title));
						}
					}
				}
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Other request codes are ignored. Unlike the refresh item, this path starts a new task
		// without checking for one already running.
		if (requestCode == 111) {

			// begin task
			this.loadTask = new LoadStatisticsTask();
			this.loadTask.execute();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this, onCreateOptionsMenu would not be called for this fragment.
		this.setHasOptionsMenu(true);
		// Runs before onCreateView, which needs app to read the theme.
		this.app = (ApplicationContext) getActivity().getApplicationContext();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.forum_statistics_option_menu, menu);

		try {
			MenuItem refreshMenu = menu.findItem(R.id.menu_refresh);
			// If white contrasts best with the action bar color, the refresh icon is tinted white;
			// otherwise it is tinted grey.
			if (ColorUtils.getContrastColor(this.app.themeManager.getMetadataTheme().ActionBarBgColor) == Color.WHITE) {
				refreshMenu.setIcon(R.drawable.refresh);
				ViewTintUtils.tintMenuItem(this.app, refreshMenu, R.color.white);
			} else {
				refreshMenu.setIcon(R.drawable.refresh);
				ViewTintUtils.tintMenuItem(this.app, refreshMenu, R.color.grey600);
			}
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Menu item selected
		switch (item.getItemId()) {
			case R.id.menu_refresh:
				// A new task starts only if there is none yet or the last one has finished, so two
				// loads never overlap through this path.
				if (this.loadTask == null || this.loadTask.getStatus() == AsyncTaskBase.TaskStatus.FINISHED) {
					// begin task
					this.loadTask = new LoadStatisticsTask();
					this.loadTask.execute();
				}
				break;
		}
		// The super result is returned even when refresh was handled here.
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onResume() {
		super.onResume();
		setMenuVisibility(true);
	}

	public final void fadeOutProgress() {
		try {
			// There is no view once it has been destroyed, so in that case nothing is animated.
			if (getView() != null) {
				ProgressBar progress = getView().findViewById(R.id.progress);
				Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out_fast);
				// The bar is hidden when the animation ends, so it stays gone after the fade.
				animation.setAnimationListener(new ProgressFadeListener(progress));
				progress.startAnimation(animation);
			}
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
	}

	public class ProgressFadeListener implements Animation.AnimationListener {

		public ProgressBar bar;

		public ProgressFadeListener(ProgressBar bar) {
			this.bar = bar;
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			bar.setVisibility(View.GONE);
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationStart(Animation animation) {
		}
	}

	public final void showProgressBar() {
		try {
			// If getView() is null this throws, and the exception is caught and logged instead of
			// stopping the load.
			ProgressBar progress = getView().findViewById(R.id.progress);
			progress.setVisibility(View.VISIBLE);
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
	}

}
