package app.forum.account;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.betting.tips.prediction.R;

/**
 * Shows the ForumAccountFragment of the module whose id arrives in the "ModuleId" argument.
 */
public class ForumBrowseFragment extends Fragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            Fragment fragment = new ForumAccountFragment();
            Bundle bundle = new Bundle();
            bundle.putLong("ARG_MODULE_ID", getArguments().getLong("ModuleId"));
            fragment.setArguments(bundle);
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.forum_browse_frame, fragment, "ForumAccountFragment")
                    .commit();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.forum_browse, container, false);
    }
}
