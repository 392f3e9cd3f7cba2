/*
 * Closes the given popup dialog when run and holds no other state.
 */
package app.tasks;

import app.layout.PopupDialog;

public final class PopupDismisser implements Runnable {
    public final PopupDialog popup;

    public PopupDismisser(PopupDialog dialog) {
        this.popup = dialog;
    }

    @Override
    public final void run() {
        popup.dismiss();
    }
}
