/*
 * Confirm-button action for a built dialog: runs the builder's onConfirm callback only when one
 * was set, then always dismisses the dialog.
 */
package app.layout;

public final class ConfirmClickRunnable implements Runnable {
    public final PopupDialog.DialogBuilder builder;
    public final PopupDialog dialog;

    public ConfirmClickRunnable(PopupDialog.DialogBuilder builder, PopupDialog dialog) {
        this.builder = builder;
        this.dialog = dialog;
    }

    public final void run() {
        if (builder.onConfirm != null) builder.onConfirm.run();
        dialog.dismiss();
    }
}
