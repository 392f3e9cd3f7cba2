/*
 * Cancel-button action for a built dialog: runs the builder's onCancel callback only when one was
 * set, then always dismisses the dialog.
 */
package app.layout;

public final class CancelClickRunnable implements Runnable {
    public final PopupDialog.DialogBuilder builder;
    public final PopupDialog dialog;

    public CancelClickRunnable(PopupDialog.DialogBuilder builder, PopupDialog dialog) {
        this.builder = builder;
        this.dialog = dialog;
    }

    public final void run() {
        if (builder.onCancel != null)
            builder.onCancel.run();
        dialog.dismiss();
    }
}
