/*
 * Shows a forum module's conversation list, loading it page by page in the background and handing
 * a tapped conversation to the host activity. onActivityCreated builds the list with a spacer
 * header and a loading footer, then starts a ConversationLoadTask. Each successful task appends
 * its rows to ConversationAdapter, advances page and uses hasMore to decide whether reaching the
 * list end loads another page. The refresh menu item and a request-8 result both clear the adapter
 * and restart paging from page -1. The host activity must implement
 * OnConversationSelectedListener.
 */
package app.forum.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.appyet.activity.forum.ForumNewConversationActivity;
import com.appyet.activity.forum.ForumSignInActivity;
import com.appyet.context.ApplicationContext;
import com.betting.tips.prediction.R;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;

import app.util.AsyncTaskBase;
import app.util.ViewTintUtils;
import app.model.forum.Conversation;
import app.model.forum.ConversationPage;
import app.model.forum.ForumModule;
import app.service.result.ServiceResult;
import app.util.ColorUtils;
import app.util.DateUtils2;
import app.util.DensityUtils;
import app.util.ErrorLogger;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

/**
 * Fields keep their values when only the view is recreated. onActivityCreated then reuses a
 * finished task's adapter instead of reloading.
 */
public class ForumConversationBoxFragment extends Fragment {
    /**
     * Implemented by the host activity; onAttach enforces this with a cast.
     */
    public interface OnConversationSelectedListener {
        public void onConversationSelected(Long moduleId, String conversationId);
    }

    public ForumModule session;

    public ApplicationContext appContext;

    public TextView emptyView;
    public ListView listView;
    public View footerView;
    public ConversationAdapter adapter;
    public ConversationLoadTask loadTask;
    public OnConversationSelectedListener listener;

    /**
     * Index of the last page loaded successfully. It starts at -1 so the first request asks for
     * page 0, and it only advances on success.
     */
    public int page = -1;
    public int pageSize = 20;
    /**
     * Cleared when a page returns fewer than pageSize rows. The scroll listener then stops loading
     * and the footer is removed.
     */
    public boolean hasMore = true;
    public boolean loading = false;

    public long moduleId;

    /**
     * Reads the theme's actionBarSize in pixels. If the attribute is missing, the result is -1.
     * The header spacer uses it so the first row starts below an overlaid action bar.
     */
    public int getActionBarHeight() {
        // Calculate ActionBar height
        TypedValue tv = new TypedValue();
        int[] abSzAttr = new int[] {androidx.appcompat.R.attr.actionBarSize};
        TypedArray a = getActivity().obtainStyledAttributes(tv.data, abSzAttr);
        int actionBarHeight = a.getDimensionPixelSize(0, -1);
        a.recycle();
        return actionBarHeight;
    }

    /**
     * Fades the progress bar out rather than hiding it at once. ProgressHideListener sets it to
     * GONE when the fade ends. Nothing happens when the view is already gone.
     */
    public final void fadeOutProgress() {
        try {
            if (getView() != null) {
                ProgressBar progress = getView().findViewById(R.id.progress);

                Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out_fast);
                anim.setAnimationListener(new ProgressHideListener(progress));
                progress.startAnimation(anim);
            }
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
    }

    public final void openConversation(int index) {
        // The list header takes position 0
        Conversation conversation = adapter.getItem(index - 1);
        // The whole Conversation goes into shared forum state before the listener fires, while the
        // listener itself receives only the module and conversation ids.
        appContext.forumState.currentConversation = conversation;

        // Open Conversation
        listener.onConversationSelected(moduleId, conversation.id);
    }

    /**
     * Builds the list in a fixed order: header first, then listeners, then the footer, and only
     * after that the adapter or a load. A header added after setAdapter would not be shown by
     * older ListView implementations.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        View v = getView();
        try {
            // Configure the action bar
            ActionBar actionBar = (((AppCompatActivity) this.getActivity()).getSupportActionBar());
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);

            // Get the module id from the arguments
            moduleId = getArguments().getLong("ARG_MODULE_ID");

            // Get Module
            session = appContext.forumManager.getForumModule(moduleId);

            // Set Empty Message
            emptyView = v.findViewById(R.id.empty);
            emptyView.setVisibility(View.GONE);

            if (appContext.themeManager.isDarkTheme()) {
                emptyView.setTextColor(getResources().getColor(R.color.main_text_dark));
            } else {
                emptyView.setTextColor(getResources().getColor(R.color.main_text_light));
            }

            // Set up ListView
            listView = v.findViewById(R.id.list);
            listView.setVisibility(View.GONE);

            // Add Header
            View placeholder = new View(getActivity());
            // The spacer is the action bar height plus 2 dp; for example, 56 px plus 2 dp at
            // density 2 gives 60 px. The minimum height set next keeps it at least as tall as the
            // action bar.
            placeholder.setLayoutParams(new AbsListView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, getActionBarHeight() + DensityUtils.dpToPx(appContext, 2.0f)
            ));
            placeholder.setMinimumHeight(getActionBarHeight());
            placeholder.setClickable(true);
            listView.addHeaderView(placeholder);

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    openConversation(position);
                }

            });

            // Set the scroll listener
            listView.setOnScrollListener(new AbsListView.OnScrollListener() {

                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem,
                                     int visibleItemCount, int totalItemCount) {
                    // totalItemCount counts the header and footer too. With a header, 20 rows and
                    // a footer, the total is 22, so showing items 15 to 21 (15 + 7 = 22) means the
                    // end is visible and the next page is due.
                    if (hasMore && visibleItemCount > 0 && totalItemCount > 0
                            && firstVisibleItem + visibleItemCount == totalItemCount) {
                        // A new page starts only after the previous task has FINISHED. This keeps
                        // two requests from asking for the same page+1 and double-counting page.
                        if (!loading && loadTask != null
                                && loadTask.getStatus() == AsyncTaskBase.TaskStatus.FINISHED) {
                            loadTask = new ConversationLoadTask();
                            loadTask.execute();
                        }
                    }
                }
            });

            // The footer is added only while more pages may exist; onPostExecute removes it when
            // paging ends. Like the header, it takes its own taps, so onItemClick never gets its
            // position, which would map past the last item.
            if (hasMore) {
                footerView = LayoutInflater.from(getActivity()).inflate(R.layout.footer_loading, listView, false);
                footerView.setClickable(true);
                listView.addFooterView(footerView);
            }

            // Display
            if (loadTask != null) {
                // Reached when the view is rebuilt after a load. A finished task's adapter is
                // reattached and either the list or the empty text is shown. A task still running
                // is left alone, because its onPostExecute sets visibility itself.
                if (loadTask.getStatus() == AsyncTaskBase.TaskStatus.FINISHED) {
                    if (adapter != null) {
                        if (adapter.getCount() > 0) {
                            listView.setAdapter(adapter);
                            listView.setVisibility(View.VISIBLE);
                            emptyView.setVisibility(View.GONE);
                        } else {
                            listView.setAdapter(adapter);
                            listView.setVisibility(View.GONE);
                            emptyView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        listView.setAdapter(adapter);
                        listView.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                // Load Conversations
                loadTask = new ConversationLoadTask();
                // First creation: nothing has loaded yet, so paging starts from page 0.
                loadTask.execute();
            }
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 8 is the one used when starting ForumNewConversationActivity. A result code
        // of 1 resets paging like the refresh item does, so the list is fetched again from page 0.
        if (requestCode == 8 && resultCode == 1) {
            if (adapter != null) {
                adapter.clear();
                adapter.notifyDataSetChanged();
                listView.setVisibility(View.GONE);
                emptyView.setVisibility(View.GONE);
            }

            // Load Conversations
            page = -1;
            // hasMore is set true again so scrolling can page after the reload. The footer,
            // though, is only added in onActivityCreated.
            hasMore = true;
            loadTask = new ConversationLoadTask();
            loadTask.execute();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception
        try {
            // Fails fast at attach time if the host activity does not implement
            // OnConversationSelectedListener, instead of failing later when a row is tapped.
            listener = (OnConversationSelectedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnConversationSelectedListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);

        appContext = (ApplicationContext) getActivity().getApplicationContext();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.forum_conversationbox_option_menu, menu);

        try {
            // Icons are tinted white when white contrasts best with the theme's action bar color,
            // and grey600 otherwise. Both items share the same tint.
            MenuItem refresh = menu.findItem(R.id.menu_refresh);
            MenuItem newConversation = menu
                    .findItem(R.id.menu_new_conversation);

            // Set Icon Color
            if (ColorUtils.getContrastColor(appContext.themeManager.getMetadataTheme().ActionBarBgColor) == Color.WHITE) {
                refresh.setIcon(R.drawable.refresh);
                ViewTintUtils.tintMenuItem(appContext, refresh,
                        R.color.white);
                newConversation.setIcon(R.drawable.pencil_outline);
                ViewTintUtils.tintMenuItem(appContext, newConversation,
                        R.color.white);
            } else {
                refresh.setIcon(R.drawable.refresh);
                ViewTintUtils.tintMenuItem(appContext, refresh,
                        R.color.grey600);
                newConversation.setIcon(R.drawable.pencil_outline);
                ViewTintUtils.tintMenuItem(appContext, newConversation,
                        R.color.grey600);
            }
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.forum_conversation_box, null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.menu_new_conversation) {
            // Check if member is logged in
            if (!session.isSignedIn()) {
                // Open SignIn Activity
                Intent intent = new Intent(appContext, ForumSignInActivity.class);
                // A user who is not signed in is sent to sign in. No result is requested, so that
                // path never triggers the reload in onActivityResult.
                intent.putExtra("ARG_MODULE_ID", moduleId);
                getActivity().startActivity(intent);
            } else {
                // Create Conversation Activity
                Intent intent = new Intent(appContext, ForumNewConversationActivity.class);
                intent.putExtra("ARG_MODULE_ID", moduleId);
                // Started for result with request code 8, the code onActivityResult checks.
                getActivity().startActivityForResult(intent, 8);
            }
        } else if (itemId == R.id.menu_refresh) {
            // Refresh is ignored while a task is running. If it were not, the old task's page
            // could be appended to the cleared adapter and shift page.
            if (loadTask == null || loadTask.getStatus() == AsyncTaskBase.TaskStatus.FINISHED) {
                if (adapter != null) {
                    adapter.clear();
                    adapter.notifyDataSetChanged();
                    listView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.GONE);
                }

                // Load Conversations
                page = -1;
                hasMore = true;
                loadTask = new ConversationLoadTask();
                loadTask.execute();
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        MenuItem refresh = menu.findItem(R.id.menu_refresh);
        // Refresh is enabled on every menu preparation, even while a load is running;
        // onOptionsItemSelected does the guarding.
        refresh.setEnabled(true);

        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onResume() {
        super.onResume();
        setMenuVisibility(true);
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
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    public class ConversationLoadTask extends
            AsyncTaskBase<Void, Void, ServiceResult<ConversationPage>> {

        @Override
        public ServiceResult<ConversationPage> doInBackground(Void... params) {
            try {
                // Asks for the page after the last good one. page is only read here on the worker
                // thread; onPostExecute changes it on the main thread.
                return appContext.forumManager.getConversations(
                        moduleId, page + 1, pageSize);
            } catch (Exception ex) {
                ErrorLogger.log(ex);
                // A thrown error comes back as a null result, and onPostExecute treats that like a
                // failed ServiceResult.
                return null;
            }
        }

        @Override
        public void onPostExecute(
                ServiceResult<ConversationPage> result) {
            // Skip if the fragment is no longer attached
            if (!isAdded()) {
                return;
            }
            // A page counts as success only with a success flag, data and a conversations list. An
            // empty list still counts: it advances page and ends paging.
            if (result != null && result.success && result.data != null
                    && result.data.conversations != null && result.data.conversations.size() >= 0) {
                // Example: from -1 the first success sets page to 0, so the next request asks for
                // page 1.
                page++;

                if (adapter == null) {
                    // Create Subject Adapter
                    if (appContext.themeManager.isDarkTheme()) {
                        adapter = new ConversationAdapter(appContext,
                                R.layout.forum_conversation_box, result.data.conversations,
                                R.layout.forum_conversation_box_card_dark);
                    } else {
                        adapter = new ConversationAdapter(appContext,
                                R.layout.forum_conversation_box, result.data.conversations,
                                R.layout.forum_conversation_box_card_light);
                    }
                    listView.setAdapter(adapter);
                } else {
                    // The adapter was built on the first page's list, so later pages are added
                    // through the adapter. That keeps its count and the shared list in step and
                    // refreshes the view.
                    adapter.addAll(result.data.conversations);
                    if (listView.getAdapter() == null) {
                        listView.setAdapter(adapter);
                    }
                }

                // Example: with pageSize 20, a page of 7 rows means no more pages. The footer is
                // removed and the scroll listener stops.
                if (result.data.conversations.size() < pageSize) {
                    hasMore = false;
                }
                if (!hasMore) {
                    listView.removeFooterView(footerView);
                }

                if (adapter == null || adapter.getCount() == 0) {
                    listView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    listView.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                }

                // After the first page, the list jumps to the first row past the spacer header.
                if (page == 0) {
                    listView.setSelectionAfterHeaderView();
                }

                loading = false;
                fadeOutProgress();
            } else {
                // page and hasMore stay as they were on failure. Loaded rows stay shown; with none,
                // the empty text shows.
                if (adapter == null || adapter.getCount() == 0) {
                    listView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                }

                // The server's message is used only when it is non-empty; otherwise the generic
                // error text is shown.
                String message = getString(R.string.standard_error_message);
                if (result != null && result.message != null && result.message.length() > 0) {
                    message = result.message;
                }

                Toast
                        .makeText(getActivity(), message, Toast.LENGTH_LONG)
                        .show();
            }
            fadeOutProgress();
        }

        @Override
        public void onPreExecute() {
            // Runs on the main thread before each fetch. It hides the empty text so it does not
            // overlap the progress bar.
            emptyView.setVisibility(View.GONE);
            showProgress();
        }

        @Override
        public void onProgressUpdate(Void... values) {
        }

    }

    /**
     * ArrayAdapter keeps the list passed to its constructor as its backing list. Rows appended
     * through addAll are therefore also visible through items.get(position) in getView.
     */
    public class ConversationAdapter extends ArrayAdapter<Conversation> {
        public List<Conversation> items;
        public LayoutInflater inflater;
        public ApplicationContext appContext;
        public int layoutResId;

        public ConversationAdapter(final Context context, final int layoutResourceId,
                                   List<Conversation> items, final int layoutResId) {

            super(context, layoutResourceId, items);

            this.appContext = (ApplicationContext) context
                    .getApplicationContext();

            // The same list the superclass holds, so items.get(position) and getItem(position)
            // return the same entry.
            this.items = items;
            this.layoutResId = layoutResId;
            inflater = (LayoutInflater) appContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(final int position, View convertView,
                            final ViewGroup parent) {
            View view = null;

            try {
                // Uses the view-holder pattern: views are looked up once on inflation and reused
                // via the tag when ListView recycles a row.
                if (convertView == null) {
                    // Create a new view
                    view = inflater.inflate(layoutResId, null, false);

                    ConversationViewHolder holder = new ConversationViewHolder();
                    holder.authorView = view
                            .findViewById(R.id.conversationauthor);
                    holder.timeView = view.findViewById(R.id.conversationtime);
                    holder.titleView = view
                            .findViewById(R.id.conversationtitle);
                    holder.contentView = view.findViewById(R.id.shortcontent);
                    holder.avatarView = view.findViewById(R.id.usericon);

                    view.setTag(holder);
                } else {
                    // Recycle existing view
                    view = convertView;
                }

                // Every field is written on each call, because a recycled row still holds the
                // previous conversation's values.
                final ConversationViewHolder holder = (ConversationViewHolder) view.getTag();
                final Conversation entry = items.get(position);

                String icon = null;
                String author = null;
                if (entry.participants != null) {
                    // Participants are keyed by the author id. The avatar URL and display name
                    // come from that entry when it is present.
                    if (entry.participants.containsKey(entry.author)) {
                        HashMap<String, Object> data = (HashMap<String, Object>) entry.participants
                                .get(entry.author);
                        if (data.containsKey("icon_url")) {
                            icon = (String) data.get("icon_url");
                        }
                        if (data.containsKey("username")) {
                            // The username arrives as raw bytes and is decoded with the platform
                            // default charset.
                            author = new String((byte[]) data.get("username"));
                        }
                    }
                }

                if (icon != null && icon.length() > 0) {
                    Uri uri = Uri.parse(icon);
                    // Passing the old controller lets Fresco reuse it when a recycled row gets a
                    // new image URL.
                    DraweeController controller = Fresco.newDraweeControllerBuilder()
                            .setUri(uri).setAutoPlayAnimations(true).setOldController(holder.avatarView.getController()).build();
                    holder.avatarView.setController(controller);
                } else {
                    // Set Default Icon
                    if (appContext.themeManager.isDarkTheme()) {
                        holder.avatarView.setImageResource(R.drawable.default_avatar_dark);
                    } else {
                        holder.avatarView.setImageResource(R.drawable.default_avatar_light);
                    }
                }

                if (author == null) {
                    // With no participant username, the raw author value is shown.
                    author = entry.author;
                }
                holder.authorView.setText(author);

                if (entry.date != null) {
                    holder.timeView.setVisibility(View.VISIBLE);
                    // Conversations from today show only the time; older ones show the date, both
                    // in the device's time zone.
                    if (DateUtils2.isSameDay(entry.date, new Date())) {
                        holder.timeView.setText(DateUtils2.formatTime(appContext,
                                entry.date, TimeZone.getDefault()));
                    } else {
                        holder.timeView.setText(DateUtils2.formatDate(
                                appContext, entry.date, TimeZone.getDefault()));
                    }
                } else {
                    // The time view stays visible with empty text, so the row keeps the same
                    // layout as rows that have a date.
                    holder.timeView.setVisibility(View.VISIBLE);
                    holder.timeView.setText("");
                }

                if (appContext.themeManager.isDarkTheme()) {
                    holder.titleView.setTextColor(appContext.getResources().getColor(R.color.theme_dark_title));

                    holder.timeView.setTextColor(appContext.getResources()
                            .getColor(R.color.theme_dark_footer));
                    holder.authorView.setTextColor(appContext
                            .getResources().getColor(R.color.theme_dark_footer));

                    holder.contentView.setTextColor(appContext
                            .getResources().getColor(R.color.theme_dark_footer));
                } else {
                    holder.titleView.setTextColor(appContext.getResources().getColor(R.color.theme_light_title));

                    holder.timeView.setTextColor(appContext.getResources()
                            .getColor(R.color.theme_light_footer));
                    holder.authorView
                            .setTextColor(appContext.getResources().getColor(R.color.theme_light_footer));

                    holder.contentView.setTextColor(appContext
                            .getResources().getColor(R.color.theme_light_footer));
                }

                // An empty or null title hides the title view, so no blank line is left in the
                // row.
                if (entry.title == null || entry.title.length() == 0) {
                    holder.titleView.setVisibility(View.GONE);
                } else {
                    holder.titleView.setVisibility(View.VISIBLE);
                    holder.titleView.setText(entry.title);
                }
            } catch (Exception ex) {
                ErrorLogger.log(ex);
            }
            return view;
        }
    }

    public class ConversationViewHolder {
        public TextView authorView;
        public TextView timeView;
        public TextView titleView;
        public TextView contentView;
        public SimpleDraweeView avatarView;
    }

    /**
     * Hides the progress bar when its fade ends. Without this, the bar would be drawn again once
     * the animation finished.
     */
    public class ProgressHideListener implements Animation.AnimationListener {
        public ProgressBar bar;

        public ProgressHideListener(ProgressBar bar) {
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

    /**
     * Makes the progress bar visible without animation. If the view does not exist yet, the
     * exception is caught and logged.
     */
    public final void showProgress() {
        try {
            ProgressBar progress = getView().findViewById(R.id.progress);
            progress.setVisibility(View.VISIBLE);
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
    }
}
