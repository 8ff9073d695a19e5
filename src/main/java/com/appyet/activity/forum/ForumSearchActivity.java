package com.appyet.activity.forum;

/** Search results for ARG_SEARCH_QUERY. The screen's content is not part of this code: it opens, titled, for the module. */
public class ForumSearchActivity extends ForumActivity {
}
