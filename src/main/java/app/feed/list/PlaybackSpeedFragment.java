/*
 * Dialog fragment that shows a single-choice list of layouts. The caller sets module, moduleId and
 * listener before showing it: onCreateDialog reads module's layout to pick the checked row, and a
 * tap saves the chosen value through the app's database, tells listener, then closes.
 * dismissListener, when set, hears every dismissal, including the one after a choice.
 */
package app.feed.list;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.appyet.context.ApplicationContext;
import com.appyet.data.Module;
import com.betting.tips.prediction.R;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.util.Arrays;

/**
 * The layout picker of a feed list: lists the layouts the list knows with the module's one
 * checked; a choice is saved for the module and handed to the listener.
 */
public class PlaybackSpeedFragment extends DialogFragment {

    public interface OnSpeedChangedListener {
        void onLayoutSelected(String layout);
    }

    public Long moduleId;
    public Module module;
    public OnSpeedChangedListener listener;
    public DialogInterface.OnDismissListener dismissListener;

    public static PlaybackSpeedFragment newInstance() {
        return new PlaybackSpeedFragment();
    }

    public void setDismissListener(DialogInterface.OnDismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // layout_values holds what is saved and layout_entries what is shown; the two arrays pair
        // up by index, so which indexes both.
        final String[] layouts = getResources().getStringArray(R.array.layout_values);
        return new MaterialAlertDialogBuilder(requireActivity())
                .setTitle(R.string.layout)
                .setSingleChoiceItems(R.array.layout_entries, Arrays.asList(layouts).indexOf(module.getLayout()), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((ApplicationContext) requireActivity().getApplicationContext()).database.updateModuleLayout(moduleId, layouts[which]);
                        listener.onLayoutSelected(layouts[which]);
                        dismiss();
                    }
                })
                .create();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (dismissListener != null) {
            dismissListener.onDismiss(dialog);
        }
    }
}
