/*
 * Holds every argument of PopupDialog.showDialog so that the dialog can be built in a later
 * runOnUiThread call.
 */
package app.layout;

import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;

public final class ShowDialogRunnable implements Runnable {
    public final String title, message, body;
    public final String confirmText, cancelText;
    public final Runnable ifAccept, ifCancel;
    public final boolean cancelable;
    public final ViewGroup parent;

    public ShowDialogRunnable(String title, String message, String body, String confirmText, String cancelText, Runnable ifAccept, Runnable ifCancel, boolean cancelable, ConstraintLayout parent) {
        this.title = title;
        this.message = message;
        this.body = body;
        this.confirmText = confirmText;
        this.cancelText = cancelText;
        this.ifAccept = ifAccept;
        this.ifCancel = ifCancel;
        this.cancelable = cancelable;
        this.parent = parent;
    }

    @Override
    public final void run() {
        // Mode 0 gives centred wrap-content buttons. showWithBuilder posts again through
        // runOnUiThread, which on the UI thread runs the task at once.
        PopupDialog.showWithBuilder(title, message, body, confirmText, cancelText, ifAccept, ifCancel, cancelable, parent, null, 0);
    }
}
