package com.appyet.activity;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.appyet.context.ApplicationContext;
import com.appyet.data.Module;
import com.betting.tips.prediction.R;

import java.util.ArrayList;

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
    }
}
