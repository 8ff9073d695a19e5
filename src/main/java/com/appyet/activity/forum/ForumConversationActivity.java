package com.appyet.activity.forum;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import app.forum.account.ForumConversationBoxFragment;
import app.model.forum.Conversation;

/**
 * The signed-in user's conversations; a selected one is shown in a dialog.
 */
public class ForumConversationActivity extends ForumActivity implements ForumConversationBoxFragment.OnConversationSelectedListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hostFragment(new ForumConversationBoxFragment(), savedInstanceState);
    }

    @Override
    public void onConversationSelected(Long moduleId, String conversationId) {
        Conversation conversation = appContext.forumState.currentConversation;
        new MaterialAlertDialogBuilder(this)
                .setTitle(conversation.title)
                .setMessage(conversation.shortContent)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /** The fragment starts the new conversation screen on this activity: its result goes on to it. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("ForumFragment");
        if (fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }
}
