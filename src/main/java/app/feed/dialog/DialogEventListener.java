/*
 * One no-argument callback, called after a dialog is dismissed.
 */
package app.feed.dialog;

/**
 * A screen that wants to know when one of its dialogs was closed.
 */
public interface DialogEventListener {
    void onDialogEvent();
}
