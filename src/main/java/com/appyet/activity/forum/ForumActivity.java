package com.appyet.activity.forum;

import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.appyet.context.ApplicationContext;
import com.betting.tips.prediction.R;

import java.util.concurrent.Callable;

import app.model.forum.ForumModule;
import app.service.result.ServiceResult;
import app.util.AsyncTaskBase;
import app.util.ErrorLogger;

/**
 * A forum screen for the module whose id arrives in the ARG_MODULE_ID extra, titled with the
 * module's name.
 */
public class ForumActivity extends AppCompatActivity {
    public ApplicationContext appContext;
    public long moduleId;
    public ForumModule module;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appContext = (ApplicationContext) getApplicationContext();
        moduleId = getIntent().getLongExtra("ARG_MODULE_ID", 0);
        module = appContext.forumManager.getForumModule(moduleId);
        setTitle(module.name);
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    /**
     * Shows the fragment, given ARG_MODULE_ID, as the screen's content (once: a restored screen
     * keeps its fragment).
     */
    public void hostFragment(Fragment fragment, Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            Bundle bundle = new Bundle();
            bundle.putLong("ARG_MODULE_ID", moduleId);
            fragment.setArguments(bundle);
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, fragment, "ForumFragment")
                    .commit();
        }
    }

    /**
     * Runs the server call in the background; on success runs done, otherwise shows the server's
     * message.
     */
    public void run(Callable<ServiceResult<?>> call, Runnable done) {
        new AsyncTaskBase<Void, Void, ServiceResult<?>>() {
            @Override
            public ServiceResult<?> doInBackground(Void... params) {
                try {
                    return call.call();
                } catch (Exception ex) {
                    ErrorLogger.log(ex);
                    return null;
                }
            }

            @Override
            public void onPostExecute(ServiceResult<?> result) {
                if (result != null && result.success) {
                    done.run();
                } else {
                    String message = result != null && result.message != null ? result.message : getString(R.string.standard_error_message);
                    Toast.makeText(ForumActivity.this, message, Toast.LENGTH_LONG).show();
                }
            }
        }.execute();
    }
}
