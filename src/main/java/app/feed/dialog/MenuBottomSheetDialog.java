/*
 * Extends the material bottom sheet only to hook its dismissal.
 */
package app.feed.dialog;

import android.app.Activity;
import android.content.Context;

import com.appyet.activity.MainActivity;
import com.google.android.material.bottomsheet.BottomSheetDialog;

/**
 * The bottom sheet that holds an item's menu. When it closes it tells the main screen's active
 * fragment, if that listens for dialog events.
 */
public class MenuBottomSheetDialog extends BottomSheetDialog {

    public MenuBottomSheetDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    public void dismiss() {
        // The sheet is dismissed first, then the listener runs; nothing is called when no owner
        // activity was set, when it is another activity, or when the active fragment doesn't
        // implement DialogEventListener.
        super.dismiss();
        Activity owner = getOwnerActivity();
        if (owner instanceof MainActivity && ((MainActivity) owner).activeFragment instanceof DialogEventListener) {
            ((DialogEventListener) ((MainActivity) owner).activeFragment).onDialogEvent();
        }
    }
}
