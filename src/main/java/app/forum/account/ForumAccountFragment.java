/*
 * Shows a forum module's account screen as two card lists, one of account actions that depend on
 * sign-in state and one of forum links, plus a search item in the options menu. After the activity
 * is created, LoadAccountTask loads the module's config and user in the background, signing in
 * with stored credentials when needed, then builds both cards and fades out the progress bar. The
 * cards read the shared session each time they are built, so every reload (refresh, or a result
 * with code 111) rebuilds them from current state. Tapping a row starts the matching forum
 * activity with the module id, and signing out clears stored credentials and runs SyncAccountTask.
 */
package app.forum.account;

import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.content.DialogInterface;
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

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;

import com.appyet.activity.MainActivity;
import com.appyet.activity.forum.ForumConversationActivity;
import com.appyet.activity.forum.ForumMessageActivity;
import com.appyet.activity.forum.ForumPeopleActivity;
import com.appyet.activity.forum.ForumProfileActivity;
import com.appyet.activity.forum.ForumSearchActivity;
import com.appyet.activity.forum.ForumSettingsActivity;
import com.appyet.activity.forum.ForumSignInActivity;
import com.appyet.activity.forum.ForumSignUpActivity;
import com.appyet.activity.forum.ForumStatisticsActivity;
import com.appyet.context.ApplicationContext;
import com.betting.tips.prediction.R;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import app.model.forum.ForumModule;
import app.util.ColorUtils;
import app.util.ErrorLogger;
import app.util.AsyncTaskBase;
import app.util.ViewTintUtils;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardHeader;
import it.gmariotti.cardslib.library.prototypes.CardWithList;
import it.gmariotti.cardslib.library.prototypes.LinearListView;
import it.gmariotti.cardslib.library.view.CardViewNative;

import java.util.ArrayList;
import java.util.List;

/**
 * The fragment is its own SearchView listener. appContext is set in onCreate and is read by every
 * later callback, so nothing here may run before onCreate.
 */
@SuppressWarnings("deprecation")
public class ForumAccountFragment extends Fragment implements SearchView.OnQueryTextListener, SearchView.OnCloseListener
{
	/**
	 * Application object cast to ApplicationContext; it supplies themeManager, forumManager and
	 * settings to the fragment and all its inner classes.
	 */
	public ApplicationContext appContext;
	/**
	 * Read from the ARG_MODULE_ID argument and passed as ARG_MODULE_ID to every activity this
	 * screen starts.
	 */
	public long moduleId;
	/**
	 * Forum module looked up by moduleId. Its config and user fields are filled by LoadAccountTask
	 * and read by the card builders and menu code.
	 */
	public ForumModule session;

	/**
	 * Both card views belong to the activity layout and stay hidden until a load finishes.
	 */
	public CardViewNative forumCard;
	public CardViewNative accountCard;
	/**
	 * Most recent load; refresh starts a new one only once this one reports FINISHED.
	 */
	public LoadAccountTask loadTask;
	public SearchView searchView;
	/**
	 * Null until onCreateOptionsMenu runs, which is why onQueryTextSubmit checks it.
	 */
	public MenuItem searchItem = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Picks the dark or light layout variant to match the current theme; inflating with a null
		// parent leaves the root's XML layout params unresolved against the container.
		if (this.appContext.themeManager.isDarkTheme())
		{
			return inflater.inflate(R.layout.forum_account_dark, null);
		}
		else
		{
			return inflater.inflate(R.layout.forum_account_light, null);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		// Bundle.getLong yields 0 when the argument is absent, and getArguments must be non-null
		// here.
		this.moduleId = this.getArguments().getLong("ARG_MODULE_ID");
		this.session = this.appContext.forumManager.getForumModule(this.moduleId);
		// Views are looked up through the activity, not the fragment view, and both are hidden so
		// empty cards never show before the first load completes.
		this.accountCard = this.getActivity().findViewById(R.id.card_account);
		this.accountCard.setVisibility(View.GONE);
		this.forumCard = this.getActivity().findViewById(R.id.card_forum);
		this.forumCard.setVisibility(View.GONE);

		// A new task object is created for every load.
		this.loadTask = new LoadAccountTask();
		this.loadTask.execute();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// Only request code 111 triggers a reload; any other result is ignored here.
		if (requestCode == 111)
		{
			loadTask = new LoadAccountTask();
			loadTask.execute();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Set this to true to inform the Activity that the Fragment has menu
		// options
		this.setHasOptionsMenu(true);
		// The application object must be an ApplicationContext, otherwise this cast throws
		// ClassCastException.
		this.appContext = (ApplicationContext) this.getActivity().getApplicationContext();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		super.onCreateOptionsMenu(menu, inflater);

		// The inflated menu provides both the refresh and the search items used below.
		inflater.inflate(R.menu.forum_browse_option_menu, menu);

		try
		{
			MenuItem refreshItem = menu.findItem(R.id.menu_refresh);

			this.searchItem = menu.findItem(R.id.menu_search);
			// Search is shown only when the module allows guest search or the user is signed in,
			// and only inside MainActivity. For example, a guest with guest search off sees no
			// search item even in MainActivity.
			if (this.session.isGuestSearchEnabled() || this.session.isSignedIn())
			{
				if (this.getActivity() instanceof MainActivity){
					this.searchItem.setVisible(true);

					this.searchView = (SearchView) this.searchItem.getActionView();
					this.setupSearchView();

					// Icons are tinted to contrast with the action bar background: when the
					// contrast color is white the icons are tinted white, otherwise grey600.
					if (ColorUtils.getContrastColor(appContext.themeManager.getMetadataTheme().ActionBarBgColor) == Color.WHITE)
					{
						refreshItem.setIcon(R.drawable.refresh);
						ViewTintUtils.tintMenuItem(appContext, refreshItem, R.color.white);
						searchItem.setIcon(R.drawable.magnify);
						ViewTintUtils.tintMenuItem(appContext, searchItem, R.color.white);
					}
					else
					{
						refreshItem.setIcon(R.drawable.refresh);
						ViewTintUtils.tintMenuItem(appContext, refreshItem, com.betting.tips.prediction.R.color.grey600);
						searchItem.setIcon(R.drawable.magnify);
						ViewTintUtils.tintMenuItem(appContext, searchItem, R.color.grey600);
					}
				}else {
					this.searchItem.setVisible(false);
				}
			}else{
				this.searchItem.setVisible(false);
			}
		}
		catch (Exception ex)
		{
			// Any failure while configuring items is logged, and the menu stays as inflated.
			ErrorLogger.log(ex);
		}

	}

	/**
	 * Called from onCreateOptionsMenu once searchView has been taken from the search item's action
	 * view.
	 */
	public final void setupSearchView()
	{
		try
		{
			this.searchView.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
			this.searchView.setTextDirection(View.TEXT_DIRECTION_LOCALE);
			this.searchView.setIconifiedByDefault(true);
			this.searchView.setQueryHint(this.getString(R.string.search));

			// Searchable info is looked up for the host activity's component. Without a
			// SearchManager the view gets no searchable info, but the listeners set below still
			// route submits to this fragment.
			SearchManager searchManager = (SearchManager) this.appContext.getSystemService(Context.SEARCH_SERVICE);
			if (null != searchManager)
			{
				SearchableInfo info = searchManager.getSearchableInfo(this.getActivity()
						.getComponentName());
				this.searchView.setSearchableInfo(info);
			}

			// Set the listener
			this.searchView.setOnQueryTextListener(this);
			this.searchView.setOnCloseListener(this);
		}
		catch (Exception ex)
		{
			ErrorLogger.log(ex);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// A tap during a running load is ignored because the status is not FINISHED; a null task
		// means no load has started yet, so one starts now.
		if (item.getItemId() == R.id.menu_refresh)
		{
			if (this.loadTask != null)
			{
				if (this.loadTask.getStatus() == AsyncTaskBase.TaskStatus.FINISHED)
				{
					loadTask = new LoadAccountTask();
					loadTask.execute();
				}
			}
			else
			{
				loadTask = new LoadAccountTask();
				loadTask.execute();
			}

		}

		// Falls through to super, so refresh is not reported as consumed here.
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onQueryTextSubmit(String query)
	{
		
		// The query and module id go to the search activity, and the expanded search field is then
		// collapsed so it is closed when the user comes back.
		Intent i = new Intent(this.appContext, ForumSearchActivity.class);
		i.putExtra("ARG_MODULE_ID", this.moduleId);
		i.putExtra("ARG_SEARCH_QUERY", query);
		this.getActivity().startActivity(i);
		

		if (null != this.searchItem)
		{
			if (this.searchItem.isActionViewExpanded())
			{
				this.searchItem.collapseActionView();
			}
		}
		// Returning true marks the submit as handled, so SearchView does not launch its own
		// searchable intent.
		return true;
	}

	@Override
	public boolean onQueryTextChange(String newText)
	{
		// Returning false leaves text-change handling, such as suggestions, to SearchView's
		// default.
		return false;
	}

	@Override
	public boolean onClose()
	{
		// Returning false lets SearchView do its default close: clear the text and iconify.
		return false;
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Makes this fragment's menu items visible again whenever it resumes.
		this.setMenuVisibility(true);
	}

	public final void displayProgressBar()
	{
		try
		{
			// Looks in the fragment's own view; a null view throws here, and the exception is
			// caught and logged.
			ProgressBar progress = this.getView().findViewById(R.id.progress);

			progress.setVisibility(View.VISIBLE);
		}
		catch (Exception ex)
		{
			ErrorLogger.log(ex);
		}
	}

	public final void fadeOutProgressBar()
	{
		try
		{
			// The view can be gone by the time a load finishes, so the fade is skipped then.
			if (this.getView() != null)
			{
				final ProgressBar view = this.getView().findViewById(R.id.progress);

				Animation anim = AnimationUtils.loadAnimation(this.getActivity(), R.anim.fade_out_fast);
				// A view animation does not persist its end state, so without this listener the
				// bar would reappear fully visible after the fade.
				anim.setAnimationListener(new ProgressHideListener(view));
				view.startAnimation(anim);
			}
		}
		catch (Exception ex)
		{
			ErrorLogger.log(ex);
		}

	}

	/**
	 * Hides its progress bar once the fade animation ends; the start and repeat callbacks do
	 * nothing.
	 */
	public class ProgressHideListener implements Animation.AnimationListener
	{
		public ProgressBar view;

		public ProgressHideListener(ProgressBar view)
		{
			this.view = view;
		}

		// called when the animation is finished
		@Override
		public void onAnimationEnd(Animation anim)
		{
			view.setVisibility(View.GONE);
		}

		@Override
		public void onAnimationRepeat(Animation animation)
		{
		}

		@Override
		public void onAnimationStart(Animation animation)
		{
		}
	}

	/**
	 * Loads in the background, shows the progress bar first, and builds both cards afterwards on
	 * completion.
	 */
	public class LoadAccountTask extends AsyncTaskBase<Void, Void, Boolean>
	{
		@Override
		public void onPreExecute()
		{
			displayProgressBar();
		}

		@Override
		public Boolean doInBackground(Void... params)
		{
			try
			{
				// The config is loaded once per session; later loads skip this while
				// session.config is set.
				if (session.config == null)
				{
					appContext.forumManager.loadForumConfig(moduleId);
				}

				// The user is missing on the first load and after sign-out clears it. Only then is
				// a sign-in with stored credentials attempted, and only when forumManager is not
				// already signed in.
				if (session.user == null)
				{
					if (!appContext.forumManager.isSignedIn())
					{
						String username = appContext.settings.getForumUserName(session);
						String password = appContext.settings.getForumPassword(session);
						appContext.forumManager.signIn(username, password);
					}

					appContext.forumManager.loadUser(moduleId);
				}

				// Any exception, including a failed sign-in or user load, is logged and reported
				// as false.
				return true;
			}
			catch (Exception ex)
			{
				ErrorLogger.log(ex);
				return false;
			}
		}

		@Override
		public void onPostExecute(Boolean result)
		{
			// Once the fragment is detached, getString and getActivity in the steps below would
			// fail, so nothing is built.
			if (!isAdded())
			{
				return;
			}

			// init builds the header and rows from the session as it is at this moment.
			AccountActionsCard card = new AccountActionsCard(appContext);
			card.init();
			// On the first load the card view gets its card. On reloads it already holds one, so
			// the new card goes through replaceCard instead.
			if (accountCard.getCard() == null)
			{
				accountCard.setCard(card);
			}
			else
			{
				accountCard.replaceCard(card);
			}

			accountCard.setVisibility(View.VISIBLE);

			// The links card follows the same set-or-replace pattern as the account card.
			ForumLinksCard linksCard = new ForumLinksCard(appContext);
			linksCard.init();
			if (forumCard.getCard() == null)
			{
				forumCard.setCard(linksCard);
			}
			else
			{
				forumCard.replaceCard(linksCard);
			}

			forumCard.setVisibility(View.VISIBLE);

			// The bar fades only after both cards are visible.
			fadeOutProgressBar();
			// The menu's search item follows the config and user just loaded.
			getActivity().invalidateOptionsMenu();
		}

		@Override
		public void onProgressUpdate(Void... values)
		{

		}
	}

	/**
	 * Rows depend on sign-in state and module flags. A guest with sign-up enabled gets SIGNIN and
	 * SIGNUP; a signed-in user with messages on and conversations off gets MESSAGE, PROFILE and
	 * SIGNOUT.
	 */
	public class AccountActionsCard extends CardWithList
	{

		public List<ListObject> items;

		public AccountActionsCard(Context context)
		{
			super(context);
		}

		@Override
		public List<ListObject> initChildren()
		{
			// The list is rebuilt on every init, and the order of the blocks below is the order of
			// the rows.
			items = new ArrayList<ListObject>();

			if (!session.isSignedIn())
			{
				AccountActionItem item = new AccountActionItem(this);
				item.label = getString(R.string.sign_in);
				item.key = "SIGNIN";
				item.iconRes = R.drawable.account_outline;
				items.add(item);
			}

			if (!session.isSignedIn() && session.isSignUpEnabled())
			{
				AccountActionItem item = new AccountActionItem(this);
				item.label = getString(R.string.sign_up);
				item.key = "SIGNUP";
				item.iconRes = R.drawable.account_outline;
				items.add(item);
			}

			if (session.isSignedIn() && session.isMessageEnabled())
			{
				AccountActionItem item = new AccountActionItem(this);
				item.label = getString(R.string.messages);
				item.key = "MESSAGE";
				item.iconRes = R.drawable.message_text_outline;
				items.add(item);
			}

			if (session.isSignedIn() && session.isConversationEnabled())
			{
				AccountActionItem item = new AccountActionItem(this);
				item.label = getString(R.string.conversations);
				item.key = "CONVERSATION";
				item.iconRes = R.drawable.message_text_outline;
				items.add(item);
			}

			if (session.isSignedIn())
			{
				AccountActionItem item = new AccountActionItem(this);
				item.label = getString(R.string.profile);
				item.key = "PROFILE";
				item.iconRes = R.drawable.account_outline;
				items.add(item);
			}

			if (session.isSignedIn())
			{
				AccountActionItem item = new AccountActionItem(this);
				item.label = getString(R.string.sign_out);
				item.key = "SIGNOUT";
				item.iconRes = R.drawable.logout_variant;
				items.add(item);
			}

			return items;
		}

		@Override
		public int getChildLayoutId()
		{
			// Both cards use this pair of row layouts, chosen by the current theme.
			if (appContext.themeManager.isDarkTheme())
			{
				return R.layout.forum_account_cardwithlist_item_dark;
			}
			else
			{
				return R.layout.forum_account_cardwithlist_item_light;
			}

		}

		@Override
		public View setupChildView(int position, ListObject object, View convertView, ViewGroup parent)
		{
			// Rows come from the themed layout returned by getChildLayoutId. That layout must contain
			// row_label, row_value and icon.
			TextView textLabel = convertView.findViewById(R.id.row_label);
			TextView textValue = convertView.findViewById(R.id.row_value);
			// The icon is tinted with the value text's color so it follows the row layout's theme.
			ImageView iconView = convertView.findViewById(R.id.icon);

			AccountActionItem item = (AccountActionItem) object;

			textLabel.setText(item.label);
			textValue.setText(item.value);
			iconView.setImageResource(item.iconRes);
			iconView.setColorFilter(textValue.getCurrentTextColor());

			return convertView;
		}

		@Override
		public void initCard()
		{
		}

		@Override
		public CardHeader initCardHeader()
		{
			AccountHeaderCard header = new AccountHeaderCard(getContext());

			// The username is shown only when signed in with a non-empty name; otherwise the title
			// is the generic account string and avatarUrl stays null.
			if (session.isSignedIn() && !TextUtils.isEmpty(session.user.userName))
			{
				header.setTitle(session.user.userName);
				header.avatarUrl = session.user.avatarUrl;
			}
			else
			{
				header.setTitle(getString(R.string.account));
			}

			return header;
		}

		/**
		 * Header with an avatar image and a title, both styled for the current theme.
		 */
		public class AccountHeaderCard extends CardHeader
		{
			public String avatarUrl;

			public AccountHeaderCard(Context context)
			{
				super(context, R.layout.forum_account_cardwithlist_header_main);
			}

			@Override
			public void setupInnerViewElements(ViewGroup parent, View view)
			{
				if (view != null)
				{
					// Retrieve elements
					SimpleDraweeView imageView = view.findViewById(R.id.card_header_ico);
					if (imageView != null)
					{
						try
						{
							// An empty or null URL loads the theme's default avatar resource;
							// otherwise the URL is parsed and loaded. setOldController lets Fresco
							// reuse the view's previous controller.
							if (TextUtils.isEmpty(avatarUrl))
							{
								if (appContext.themeManager.isDarkTheme())
								{
									imageView.setController(Fresco.newDraweeControllerBuilder()
											.setImageRequest(ImageRequestBuilder.newBuilderWithResourceId(R.drawable.default_avatar_dark)
													.build())
											.setAutoPlayAnimations(false)
											.setOldController(imageView
													.getController())
											.build());
								}
								else
								{
									imageView.setController(Fresco.newDraweeControllerBuilder()
											.setImageRequest(ImageRequestBuilder.newBuilderWithResourceId(R.drawable.default_avatar_light)
													.build())
											.setAutoPlayAnimations(false)
											.setOldController(imageView
													.getController())
											.build());
								}

							}
							else
							{
								Uri imageUri = Uri.parse(avatarUrl);
								imageView.setController(Fresco.newDraweeControllerBuilder()
										.setImageRequest(ImageRequestBuilder.newBuilderWithSource(imageUri).build())
										.setAutoPlayAnimations(false)
										.setOldController(imageView
												.getController())
										.build());
							}
						}
						catch (Exception ex)
						{
							// An avatar that fails to load is logged, and the title is still set.
							ErrorLogger.log(ex);
						}
					}

					TextView title = view.findViewById(R.id.card_header_title);
					if (title != null)
					{
						// mTitle is the value given to setTitle in initCardHeader.
						title.setText(mTitle);
						if (appContext.themeManager.isDarkTheme())
						{
							title.setTextColor(appContext
									.getResources()
									.getColor(
											com.betting.tips.prediction.R.color.theme_dark_title));
						}
						else
						{
							title.setTextColor(appContext
									.getResources()
									.getColor(
											com.betting.tips.prediction.R.color.theme_light_title));
						}
					}
				}
			}
		}

		/**
		 * key selects the action run on tap; label, value and iconRes fill the row.
		 */
		public class AccountActionItem extends DefaultListObject
		{
			public String label;
			public String value;
			public int iconRes;
			public String key;

			public AccountActionItem(Card parent)
			{
				super(parent);

				// Register the click listener
				registerClickListener();
			}

			/**
			 * Each item registers its own listener, which receives the tapped item and dispatches
			 * on its key.
			 */
			public final void registerClickListener()
			{
				this.setOnItemClickListener(new OnItemClickListener() {

					@Override
					public void onItemClick(LinearListView parent, View view, int position,
							ListObject item)
					{
						AccountActionItem selectItem = (AccountActionItem) item;
						// Every item built in initChildren has its key set, so key is non-null
						// here.
						if (selectItem.key.equals("MESSAGE"))
						{
							Intent i = new Intent(appContext, ForumMessageActivity.class);
							i.putExtra("ARG_MODULE_ID", moduleId);
							getActivity().startActivity(i);
						}
						else if (selectItem.key.equals("CONVERSATION"))
						{
							Intent i = new Intent(appContext, ForumConversationActivity.class);
							i.putExtra("ARG_MODULE_ID", moduleId);
							getActivity().startActivity(i);
						}
						else if (selectItem.key.equals("SETTINGS"))
						{
							Intent i = new Intent(appContext, ForumSettingsActivity.class);
							i.putExtra("ARG_MODULE_ID", moduleId);
							getActivity().startActivity(i);
						}
						else if (selectItem.key.equals("PEOPLE"))
						{
							Intent i = new Intent(appContext, ForumPeopleActivity.class);
							i.putExtra("ARG_MODULE_ID", moduleId);
							getActivity().startActivity(i);
						}
						else if (selectItem.key.equals("PROFILE"))
						{
							// Sign-in is checked again at tap time, so no profile opens if the
							// session changed after the card was built.
							if (session.isSignedIn())
							{
								Intent i = new Intent(appContext, ForumProfileActivity.class);
								i.putExtra("ARG_MODULE_ID", moduleId);
								i.putExtra("ARG_USER_NAME", session.user.userName);
								i.putExtra("ARG_USER_ID", session.user.userId);
								getActivity().startActivity(i);
							}
						}
						else if (selectItem.key.equals("SIGNIN"))
						{
							Intent i = new Intent(appContext, ForumSignInActivity.class);
							i.putExtra("ARG_MODULE_ID", moduleId);
							// startActivityForResult is called on the host activity, so the result
							// with code 3 goes to the activity; sign-up uses code 7 the same way.
							getActivity().startActivityForResult(i, 3);
						}
						else if (selectItem.key.equals("SIGNUP"))
						{
							Intent i = new Intent(appContext, ForumSignUpActivity.class);
							i.putExtra("ARG_MODULE_ID", moduleId);
							getActivity().startActivityForResult(i, 7);
						}
						else if (selectItem.key.equals("SIGNOUT"))
						{
							MaterialAlertDialogBuilder alertDialog = new MaterialAlertDialogBuilder(getActivity())
								.setIcon(android.R.drawable.ic_dialog_alert)
								.setMessage(
										getString(com.betting.tips.prediction.R.string.sign_out_prompt))
								.setPositiveButton(getString(com.betting.tips.prediction.R.string.yes),
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int whichButton)
									{
										// The user and stored credentials are cleared first, so a
										// later load has no saved username or password to sign in
										// with.
										session.user = null;
										appContext.settings.setForumUserName(session, null);
										appContext.settings.setForumPassword(session, null);

										// Server sign-out runs in the background; inside
										// MainActivity the module is reloaded straight away.
										SyncAccountTask syncTask = new SyncAccountTask();
										syncTask.execute();
										if (getActivity() instanceof MainActivity) {
											((MainActivity) getActivity()).reloadModule(true, false, moduleId);
										}
											}
										})
								.setNegativeButton(getString(com.betting.tips.prediction.R.string.no), null);

							alertDialog.show();
						}
					}
				});
			}
		}
	}

	/**
	 * Lists the people and statistics links the module enables; with both disabled the card has no
	 * rows.
	 */
	public class ForumLinksCard extends CardWithList
	{
		public List<ListObject> items;

		public ForumLinksCard(Context context)
		{
			super(context);
		}

		@Override
		public List<ListObject> initChildren()
		{
			items = new ArrayList<ListObject>();

			// People comes before statistics, and that order is the row order.
			if (session.isPeopleEnabled())
			{
				ForumLinkItem item = new ForumLinkItem(this);
				item.label = getString(R.string.people);
				item.key = "PEOPLE";
				item.iconRes = R.drawable.account_outline;
				items.add(item);
			}
			if (session.isStatisticsEnabled())
			{
				ForumLinkItem item = new ForumLinkItem(this);
				item.label = getString(R.string.statistics);
				item.key = "STATISTICS";
				item.iconRes = R.drawable.label_variant_outline;
				items.add(item);
			}

			return items;
		}

		@Override
		public int getChildLayoutId()
		{
			if (appContext.themeManager.isDarkTheme())
			{
				return R.layout.forum_account_cardwithlist_item_dark;
			}
			else
			{
				return R.layout.forum_account_cardwithlist_item_light;
			}

		}

		@Override
		public View setupChildView(int position, ListObject object, View convertView, ViewGroup parent)
		{
			TextView textLabel = convertView.findViewById(R.id.row_label);
			TextView textValue = convertView.findViewById(R.id.row_value);
			ImageView iconView = convertView.findViewById(R.id.icon);

			ForumLinkItem item = (ForumLinkItem) object;

			textLabel.setText(item.label);
			textValue.setText(item.value);
			iconView.setImageResource(item.iconRes);
			iconView.setColorFilter(textValue.getCurrentTextColor());

			return convertView;
		}

		@Override
		public void initCard()
		{

		}

		@Override
		public CardHeader initCardHeader()
		{
			// Fixed title; this header never receives an avatar URL in initCardHeader.
			ForumLinksHeaderCard header = new ForumLinksHeaderCard(getContext());
			header.setTitle(getString(R.string.forum));
			return header;
		}

		public class ForumLinksHeaderCard extends CardHeader
		{
			public String avatarUrl;

			public ForumLinksHeaderCard(Context context)
			{
				super(context, R.layout.forum_account_cardwithlist_header_main);
			}

			@Override
			public void setupInnerViewElements(ViewGroup parent, View view)
			{
				if (view != null)
				{
					// Retrieve elements
					SimpleDraweeView imageView = view.findViewById(R.id.card_header_ico);
					if (imageView != null)
					{
						// With no avatar URL the icon view is hidden instead of showing a default
						// image.
						if (TextUtils.isEmpty(avatarUrl))
						{
							imageView.setVisibility(View.GONE);
						}
						else
						{
							try
							{
								Uri imageUri = Uri.parse(avatarUrl);
								imageView.setController(Fresco.newDraweeControllerBuilder()
										.setImageRequest(ImageRequestBuilder.newBuilderWithSource(imageUri).build())
										.setAutoPlayAnimations(false)
										.setOldController(imageView
												.getController())
										.build());
							}
							catch (Exception ex)
							{
								ErrorLogger.log(ex);
							}
						}
					}

					TextView title = view.findViewById(R.id.card_header_title);
					if (title != null)
					{
						title.setText(mTitle);
						if (appContext.themeManager.isDarkTheme())
						{
							title.setTextColor(appContext
									.getResources()
									.getColor(
											com.betting.tips.prediction.R.color.theme_dark_title));
						}
						else
						{
							title.setTextColor(appContext
									.getResources()
									.getColor(
											com.betting.tips.prediction.R.color.theme_light_title));
						}
					}
				}
			}
		}

		/**
		 * Same row fields as AccountActionItem; key chooses which activity a tap opens.
		 */
		public class ForumLinkItem extends DefaultListObject
		{
			public String label;
			public int iconRes;
			public String value;
			public String key;

			public ForumLinkItem(Card parent)
			{
				super(parent);

				// Register the click listener
				registerClickListener();
			}

			public final void registerClickListener()
			{
				this.setOnItemClickListener(new OnItemClickListener() {

					@Override
					public void onItemClick(LinearListView parent, View view, int position,
							ListObject item)
					{
						ForumLinkItem selectItem = (ForumLinkItem) item;
						// Both keys open an activity with only the module id; a tap on any other
						// key does nothing.
						if (selectItem.key.equals("STATISTICS"))
						{
							Intent i = new Intent(appContext, ForumStatisticsActivity.class);
							i.putExtra("ARG_MODULE_ID", moduleId);
							getActivity().startActivity(i);
						}
						else if (selectItem.key.equals("PEOPLE"))
						{
							Intent i = new Intent(appContext, ForumPeopleActivity.class);
							i.putExtra("ARG_MODULE_ID", moduleId);
							getActivity().startActivity(i);
						}

					}
				});

			}
		}

	}

	/**
	 * Signs out of the module and clears the forum session off the UI thread.
	 */
	public class SyncAccountTask extends AsyncTaskBase<Void, Void, Void>
	{
		public boolean isMember;

		@Override
		public void onPreExecute()
		{
		}

		@Override
		public Void doInBackground(Void... params)
		{
			// The sign-out result is stored in isMember before the session is cleared.
			isMember = appContext.forumManager.signOut(moduleId);
			appContext.forumManager.clearSession();
			return null;
		}

		@Override
		public void onProgressUpdate(Void... values)
		{
		}

		@Override
		public void onPostExecute(Void result)
		{
			try
			{
				// Nothing runs after the isAdded check, and any exception is logged.
				if (!isAdded())
				{
					return;
				}

			}
			catch (Exception ex)
			{
				ErrorLogger.log(ex);
			}
		}
	}

}
