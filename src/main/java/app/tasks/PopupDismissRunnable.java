package app.tasks;

import app.layout.PopupDialog;

public final class PopupDismissRunnable implements Runnable {
    public final PopupDialog popup;

    /**
     * Lets the popup's dismissal be passed wherever a Runnable is expected.
     */
    public PopupDismissRunnable(PopupDialog popup) {
        this.popup = popup;
    }

    @Override // java.lang.Runnable
    public final void run() {
        PopupDialog popupDialog = this.popup;
        popupDialog.dismiss();
    }
}
