package com.appyet.activity.forum;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.betting.tips.prediction.R;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.nio.charset.StandardCharsets;
import java.util.Map;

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
        // The author's name as the list shows it: the participant's user name, else the id.
        String author = conversation.author;
        Object participant = conversation.participants == null ? null : conversation.participants.get(conversation.author);
        if (participant instanceof Map && ((Map<?, ?>) participant).get("username") instanceof byte[]) {
            author = new String((byte[]) ((Map<?, ?>) participant).get("username"), StandardCharsets.UTF_8);
        }
        new MaterialAlertDialogBuilder(this)
                .setTitle(conversation.title)
                .setMessage(getString(R.string.conversation_from, author) + "\n\n" + conversation.shortContent)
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
