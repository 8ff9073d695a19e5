package com.appyet.activity.forum;

/** The module's private messages. The screen's content is not part of this code: it opens, titled, for the module. */
public class ForumMessageActivity extends ForumActivity {
}
