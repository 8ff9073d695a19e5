package com.appyet.activity.forum;

/** A member's profile (ARG_USER_NAME, ARG_USER_ID). The screen's content is not part of this code: it opens, titled, for the module. */
public class ForumProfileActivity extends ForumActivity {
}
