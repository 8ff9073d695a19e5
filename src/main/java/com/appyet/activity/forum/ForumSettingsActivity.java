package com.appyet.activity.forum;

/** The module's forum settings. The screen's content is not part of this code: it opens, titled, for the module. */
public class ForumSettingsActivity extends ForumActivity {
}
