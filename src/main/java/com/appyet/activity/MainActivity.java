package com.appyet.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.appyet.context.ApplicationContext;
import com.appyet.data.Module;
import com.betting.tips.prediction.R;

import java.util.ArrayList;

import app.callback.FragmentAttachCallback;
import app.forum.account.ForumBrowseHostFragment;
import app.home.list.HomeListAdapter;
import app.main.home.HomeSection;

/**
 * The start screen: the home list of the app's modules. Tapping a module opens its screen in
 * main_content_frame.
 */
public class MainActivity extends AppCompatActivity {
    public ApplicationContext appContext;
    public RecyclerView homeList;
    public HomeSection homeSection;
    public Fragment activeFragment;
    public FragmentAttachCallback fragmentCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appContext = (ApplicationContext) getApplicationContext();
        setContentView(R.layout.main);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        homeList = findViewById(R.id.home_list);
        homeList.setLayoutManager(new LinearLayoutManager(this));
        homeList.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {
                if (homeList.getChildViewHolder(view) instanceof HomeListAdapter.ItemViewHolder) {
                    view.setOnClickListener(v -> {
                        int position = homeList.getChildAdapterPosition(v);
                        if (position != RecyclerView.NO_POSITION) {
                            HomeSection.HomeItem item = homeSection.adapter.getItem(position);
                            openModule(item.type, item.moduleId, item.guid, true, true);
                        }
                    });
                }
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
            }
        });
        loadHome();

        // The home list shows again once the back stack is empty and no screen is left over it
        // (a screen still leaving, in its exit animation, is no longer among the added ones).
        getSupportFragmentManager().addOnBackStackChangedListener(() -> {
            FragmentManager fm = getSupportFragmentManager();
            boolean content = false;
            for (Fragment fragment : fm.getFragments()) {
                content |= fragment.getId() == R.id.main_content_frame;
            }
            if (fm.getBackStackEntryCount() == 0 && !content) {
                homeList.setVisibility(View.VISIBLE);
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
    }

    private static HomeSection.HomeItem row(String type) {
        HomeSection.HomeItem item = new HomeSection.HomeItem();
        item.type = type;
        return item;
    }

    /**
     * Opens the module's screen; the selected home item is marked.
     */
    public void openModule(String type, long moduleId, String guid, boolean addToBackStack, boolean animate) {
        for (HomeSection.HomeItem item : homeSection.items) {
            if (item.selected != (item.moduleId == moduleId && !item.type.startsWith("_"))) {
                item.selected = !item.selected;
                homeSection.adapter.refreshItem(item);
            }
        }
        if ("Forum".equals(type)) {
            Fragment fragment = new ForumBrowseHostFragment();
            Bundle bundle = new Bundle();
            bundle.putLong("ModuleId", moduleId);
            fragment.setArguments(bundle);
            showContent(fragment, addToBackStack, animate);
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
     * Builds the module's screen anew, e.g. after signing in or out.
     */
    public void reloadModule(boolean addToBackStack, boolean animate, long moduleId) {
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
            reloadModule(false, false, ((ForumBrowseHostFragment) content).moduleId);
        }
    }
}
