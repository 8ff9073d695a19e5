/*
 * Hosts ForumBrowseFragment inside its own layout frame and passes it the module id this fragment
 * received. onCreateView reads the "ModuleId" argument before onActivityCreated posts the child
 * transaction, so the id is set by the time the child's arguments are built. onResume registers a
 * FragmentAttachCallback with the MainActivity.
 */
package app.forum.account;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import androidx.fragment.app.FragmentTransaction;

import com.appyet.activity.MainActivity;
import com.appyet.context.ApplicationContext;
import com.betting.tips.prediction.R;

import app.callback.FragmentAttachCallback;
import app.util.ErrorLogger;

public class ForumBrowseHostFragment extends Fragment {
    public long moduleId;

    public ApplicationContext appContext;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Posting with a zero delay moves the child transaction until after the current lifecycle
        // callback returns. The run() body checks isAdded() again, because the fragment may have
        // been detached in between.
        try {
            // Add ForumBrowseFragment
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isAdded()) {
                        return;
                    }
                    // Add the browse fragment only once
                    if (getChildFragmentManager().findFragmentByTag("ForumBrowseFragment") == null) {
                        // Looking the child up by tag first means that, when a child with that tag
                        // already exists, no second ForumBrowseFragment is added on top of it.
                        Fragment fragment = new ForumBrowseFragment();
                        Bundle bundle = new Bundle();
                        bundle.putLong("ModuleId", moduleId);
                        fragment.setArguments(bundle);
                        fragment.setRetainInstance(true);

                        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
                        ft.replace(R.id.forum_browse_root_frame, fragment, "ForumBrowseFragment");
                        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                        ft.commit();
                    }
                }
            }, 0);
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appContext = (ApplicationContext) getActivity().getApplicationContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Throws if no arguments were set; the fragment expects a "ModuleId" long.
        moduleId = getArguments().getLong("ModuleId");
        return inflater.inflate(R.layout.forum_browse_root, container,
                false);
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            setMenuVisibility(true);
            MainActivity activity = (MainActivity) getActivity();
            // The cast fails if the host activity is not a MainActivity. The catch logs that
            // failure along with any other exception.
            activity.setFragmentCallback(new FragmentAttachCallback(activity, this));
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
    }
}
