/*
 * Hosts a StatisticsFragment for the module, passing the saved state along to hostFragment.
 */
package com.appyet.activity.forum;

import android.os.Bundle;

import app.forum.account.StatisticsFragment;

/** The module's board statistics. */
public class ForumStatisticsActivity extends ForumActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hostFragment(new StatisticsFragment(), savedInstanceState);
    }
}
