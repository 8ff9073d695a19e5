/*
 * Shows a user-name and password form whose button checks both fields, then signs in through the
 * forum manager inside ForumActivity's run. The second callback saves the pair in the settings
 * under this module and closes with RESULT_OK.
 */
package com.appyet.activity.forum;

import android.os.Bundle;
import android.widget.EditText;

import com.betting.tips.prediction.R;

/**
 * Signs in to the module's forum; on success the credentials are stored for the account screen,
 * and the result is RESULT_OK.
 */
public class ForumSignInActivity extends ForumActivity {
    public EditText userNameView;
    public EditText passwordView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forum_sign_in);
        userNameView = findViewById(R.id.forum_user_name);
        passwordView = findViewById(R.id.forum_password);
        findViewById(R.id.forum_sign_in_button).setOnClickListener(v -> signIn());
    }

    /** An empty field gets an error and nothing is sent. */
    public void signIn() {
        // The name is trimmed but the password is kept exactly, since spaces may belong to it.
        // With both fields empty only the name shows an error, because the checks stop at the
        // first failure.
        String userName = userNameView.getText().toString().trim();
        String password = passwordView.getText().toString();
        if (userName.isEmpty()) {
            userNameView.setError(getString(R.string.field_required));
        } else if (password.isEmpty()) {
            passwordView.setError(getString(R.string.field_required));
        } else {
            run(() -> appContext.forumManager.signIn(userName, password), () -> {
                // The pair is saved only in the success callback and before finish, so a pair the
                // sign-in refused is never written to the settings.
                appContext.settings.setForumUserName(module, userName);
                appContext.settings.setForumPassword(module, password);
                setResult(RESULT_OK);
                finish();
            });
        }
    }
}
