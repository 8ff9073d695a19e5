/*
 * Fragment lifecycle callback that keeps MainActivity's active fragment pointed at one host
 * fragment.
 */
package app.callback;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.appyet.activity.MainActivity;

/**
 * Registered on MainActivity by a screen's host fragment: when a fragment attaches, the host
 * becomes the activity's active fragment.
 */
public class FragmentAttachCallback extends FragmentManager.FragmentLifecycleCallbacks {
    public MainActivity activity;
    public Fragment host;

    public FragmentAttachCallback(MainActivity activity, Fragment host) {
        this.activity = activity;
        this.host = host;
    }

    @Override
    public void onFragmentAttached(FragmentManager fm, Fragment fragment, Context context) {
        // Whichever fragment attaches, the one made active is always host, not the attaching
        // fragment; fm and context are unused.
        activity.setActiveFragment(host);
    }
}
