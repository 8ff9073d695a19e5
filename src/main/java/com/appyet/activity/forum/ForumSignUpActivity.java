package com.appyet.activity.forum;

/** Signing up to the module's forum. The screen's content is not part of this code: it opens, titled, for the module. */
public class ForumSignUpActivity extends ForumActivity {
}
