/*
 * Dismisses a popup first and then reloads the web view of the page that owns the given tab.
 */
package app.tasks;

import app.layout.PopupDialog;

import br.marcelo.monumentbrowser.TabView;

public final class ReloadPageRunnable implements Runnable {
    public final TabView tab;
    public final PopupDialog dialog;

    public ReloadPageRunnable(TabView tab, PopupDialog dialog) {
        this.tab = tab;
        this.dialog = dialog;
    }

    @Override
    public final void run() {
        dialog.dismiss();
        tab.owner.webView.reload();
    }
}
