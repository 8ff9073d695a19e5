package com.appyet.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.appyet.context.ApplicationContext;
import com.appyet.data.FeedItem;
import com.appyet.data.Module;
import com.betting.tips.prediction.R;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import app.callback.FragmentAttachCallback;
import app.feed.list.FeedItemListFragment;
import app.feed.list.ItemClickSupport;
import app.forum.account.ForumBrowseHostFragment;
import app.home.list.HomeListAdapter;
import app.main.home.HomeSection;
import app.settings.FeedSettings;

/**
 * The start screen: the home list of the app's modules. Tapping a module opens its screen in
 * main_content_frame.
 */
public class MainActivity extends AppCompatActivity implements FeedItemListFragment.OnItemQueryListener {
    public ApplicationContext appContext;
    public RecyclerView homeList;
    public HomeSection homeSection;
    public Fragment activeFragment;
    public FragmentAttachCallback fragmentCallback;
    public AppBarLayout appBarLayout;
    public boolean appBarVisible = true;
    public int appBarOffset;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appContext = (ApplicationContext) getApplicationContext();
        setContentView(R.layout.main);
        setSupportActionBar(findViewById(R.id.toolbar));
        appBarLayout = findViewById(R.id.appBarLayout);
        appBarLayout.addOnOffsetChangedListener((AppBarLayout.OnOffsetChangedListener) (bar, offset) -> appBarOffset = offset);

        homeList = findViewById(R.id.home_list);
        homeList.setLayoutManager(new LinearLayoutManager(this));
        ItemClickSupport.addTo(homeList).setOnItemClickListener((list, position, v) -> {
            HomeSection.HomeItem item = homeSection.adapter.getItem(position);
            if (!item.type.startsWith("_")) {
                openModule(item.type, item.moduleId, item.guid, true, true);
            }
        });
        loadHome();

        // The home list shows again, under the app's name and with fresh badges, once the back
        // stack is empty and no screen is left over it (a screen still leaving, in its exit
        // animation, is no longer among the added ones).
        getSupportFragmentManager().addOnBackStackChangedListener(() -> {
            FragmentManager fm = getSupportFragmentManager();
            boolean content = false;
            for (Fragment fragment : fm.getFragments()) {
                content |= fragment.getId() == R.id.main_content_frame;
            }
            if (fm.getBackStackEntryCount() == 0 && !content) {
                homeList.setVisibility(View.VISIBLE);
                markSelected(-1);
                setToolbarTitle(getString(R.string.app_name));
                updateUnreadCounts();
            }
        });
    }

    /**
     * Fills the home list: the header row, the search row, then one item per stored module.
     */
    public void loadHome() {
        homeSection = new HomeSection();
        homeSection.items.add(row("_HEADER"));
        homeSection.items.add(row("_SEARCH"));
        for (Module module : appContext.database.getModules()) {
            HomeSection.HomeItem item = row(module.getType());
            item.title = module.getName();
            item.moduleId = module.getModuleId();
            item.guid = module.getGuid();
            homeSection.items.add(item);
        }
        homeSection.adapter = new HomeListAdapter(appContext, homeSection, new ArrayList<>(homeSection.items),
                R.layout.home_list_item, false, appContext.themeManager.isDarkTheme());
        homeList.setAdapter(homeSection.adapter);
        updateUnreadCounts();
    }

    private static HomeSection.HomeItem row(String type) {
        HomeSection.HomeItem item = new HomeSection.HomeItem();
        item.type = type;
        return item;
    }

    /**
     * Opens the module's screen under the module's name; the selected home item is marked.
     */
    public void openModule(String type, long moduleId, String guid, boolean addToBackStack, boolean animate) {
        markSelected(moduleId);
        Fragment fragment;
        Bundle bundle = new Bundle();
        if ("Forum".equals(type)) {
            fragment = new ForumBrowseHostFragment();
        } else if (FEED_TYPES.contains(type)) {
            fragment = new FeedItemListFragment();
            bundle.putString("DisplayType", type);
        } else {
            return;
        }
        bundle.putLong("ModuleId", moduleId);
        fragment.setArguments(bundle);
        setToolbarTitle(appContext.database.getModule(moduleId).getName());
        showContent(fragment, addToBackStack, animate);
    }

    /** Marks the home item of the open module (-1: none open), and no other. */
    private void markSelected(long moduleId) {
        for (HomeSection.HomeItem item : homeSection.items) {
            if (item.selected != (item.moduleId == moduleId && !item.type.startsWith("_"))) {
                item.selected = !item.selected;
                homeSection.adapter.refreshItem(item);
            }
        }
    }

    /**
     * Puts a module's screen into main_content_frame, over the home list, which is hidden.
     */
    public void showContent(Fragment fragment, boolean addToBackStack, boolean animate) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.main_content_frame, fragment, "ContentFrameFragment");
        if (animate) {
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        }
        if (addToBackStack) {
            ft.addToBackStack(null);
        }
        ft.commit();
        homeList.setVisibility(View.GONE);
    }

    /**
     * Builds the module's screen anew, e.g. after signing in or out: the open screen's back stack
     * entry gives way to the new one.
     */
    public void reloadModule(boolean addToBackStack, boolean animate, long moduleId) {
        getSupportFragmentManager().popBackStackImmediate();
        Module module = appContext.database.getModule(moduleId);
        openModule(module.getType(), moduleId, module.getGuid(), addToBackStack, animate);
    }

    /**
     * Registers callback for fragment attaches (nested ones too), in place of the one set before.
     */
    public void setFragmentCallback(FragmentAttachCallback callback) {
        if (fragmentCallback != null) {
            getSupportFragmentManager().unregisterFragmentLifecycleCallbacks(fragmentCallback);
        }
        fragmentCallback = callback;
        getSupportFragmentManager().registerFragmentLifecycleCallbacks(callback, true);
    }

    /** The module types that open a feed item list, each under the display type of its name. */
    static final List<String> FEED_TYPES = Arrays.asList("Feed", "FeedQuery", "FeedGroup", "Media", "Download");

    /**
     * Shows each feed module's unread count as its home item's badge.
     */
    public void updateUnreadCounts() {
        for (HomeSection.HomeItem item : homeSection.items) {
            if (FEED_TYPES.contains(item.type)) {
                int count = appContext.database.getUnreadCount(item.moduleId);
                String badge = count > 0 ? String.valueOf(count) : null;
                if (!Objects.equals(badge, item.badgeText)) {
                    item.badgeText = badge;
                    homeSection.adapter.refreshItem(item);
                }
            }
        }
    }

    /** Shows an opened item's link. */
    @Override
    public void onFeedItemSelected(List<FeedItem> items, Module module, FeedSettings.DisplayType displayType, String searchTerm, int pageIndex,
                                   boolean loadingComplete, int position, Long moduleId) {
        FeedItem item = items.get(position);
        if (item != null && item.getLink() != null) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(item.getLink())));
        }
    }

    /** Searching is the open list's own search field: no platform search dialog. */
    @Override
    public boolean onSearchRequested() {
        return false;
    }

    public void setActiveFragment(Fragment fragment) {
        activeFragment = fragment;
    }

    /**
     * Sign in (3) and sign up (7), started by the forum screen, reload the open forum module.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Fragment content = getSupportFragmentManager().findFragmentByTag("ContentFrameFragment");
        if ((requestCode == 3 || requestCode == 7) && resultCode == RESULT_OK && content instanceof ForumBrowseHostFragment) {
            reloadModule(true, false, ((ForumBrowseHostFragment) content).moduleId);
        }
    }

    /** A dialog of the active screen closed: a moment to show new ads. */
    public void handleDialogEvent() {
        refreshAds();
    }

    public void refreshAds() {
        if (!appContext.isAdFree) {
            appContext.listAdManager.refresh();
            appContext.magazineAdManager.refresh();
            appContext.adPositionListAdManager.refresh();
            appContext.adPositionMagazineAdManager.refresh();
        }
    }

    public void setToolbarTitle(String title) {
        getSupportActionBar().setTitle(title);
    }

    public void setTabStripVisibility(int visibility) {
        findViewById(R.id.home_tab_frame).setVisibility(visibility);
    }

    /** Hides the tabs of a sectioned screen. */
    public void hideSectionTabs() {
        TabLayout tabs = findViewById(R.id.home_tab_pager_tab);
        tabs.removeAllTabs();
        tabs.setVisibility(View.GONE);
    }

    public boolean isAppBarVisible() {
        return appBarVisible;
    }

    /** Slides the app bar up out of sight; whenDone runs after. */
    public void hideAppBar(Runnable whenDone) {
        appBarVisible = false;
        appBarLayout.animate().translationY(-appBarLayout.getHeight()).withEndAction(whenDone);
    }

    /** Slides the app bar back; whenDone runs after. */
    public void showAppBar(Runnable whenDone) {
        appBarVisible = true;
        appBarLayout.animate().translationY(0).withEndAction(whenDone);
    }

    public boolean isAppBarCollapsed() {
        return appBarOffset < 0;
    }

    public void expandAppBar(Runnable whenDone, boolean animate) {
        appBarLayout.setExpanded(true, animate);
        if (whenDone != null) {
            whenDone.run();
        }
    }
}
