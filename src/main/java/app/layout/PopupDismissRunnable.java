/*
 * Dismisses the given dialog when run; PopupDialog.showMessage uses it for its OK button.
 */
package app.layout;

public final class PopupDismissRunnable implements Runnable {
    public final PopupDialog dialog;

    public PopupDismissRunnable(PopupDialog dialog) {
        this.dialog = dialog;
    }

    public final void run() {
        dialog.dismiss();
    }
}
