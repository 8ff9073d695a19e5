/*
 * Builds a form for recipient, title and message, and its send button hands the three texts to the
 * forum manager for this module through ForumActivity's run. The activity closes with result 1
 * only in run's second callback.
 */
package com.appyet.activity.forum;

import android.os.Bundle;
import android.widget.EditText;

import com.betting.tips.prediction.R;

/**
 * Starts a conversation with another user of the module's forum; the result is 1 once the server
 * has it.
 */
public class ForumNewConversationActivity extends ForumActivity {
    public EditText recipientView;
    public EditText titleView;
    public EditText messageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forum_new_conversation);
        recipientView = findViewById(R.id.forum_recipient);
        titleView = findViewById(R.id.forum_title);
        messageView = findViewById(R.id.forum_message);
        findViewById(R.id.forum_send_button).setOnClickListener(v -> send());
    }

    public void send() {
        // Only the recipient is trimmed; title and message go out exactly as typed. The texts are
        // read here, on the click, so the lambdas capture plain strings and not the views.
        String recipient = recipientView.getText().toString().trim();
        String title = titleView.getText().toString();
        String message = messageView.getText().toString();
        run(() -> appContext.forumManager.newConversation(moduleId, recipient, title, message), () -> {
            setResult(1);
            finish();
        });
    }
}
