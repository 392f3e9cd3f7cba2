package app.tasks;

import app.layout.PopupDialog;

import br.marcelo.monumentbrowser.BrowserTab;

/**
 * Dismisses the menu and reloads the WebView of every open tab, ignoring failures.
 */
public final class ReloadTabsTask implements Runnable {
    public final PopupDialog dialog;

    public ReloadTabsTask(PopupDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void run() {
        this.dialog.dismiss();
        // Exceptions are caught per tab, so a failure on one tab does not stop the remaining
        // reloads.
        for (BrowserTab tab : BrowserTab.openTabs) {
            try {
                tab.webView.reload();
            } catch (Exception ignored) {
            }
        }
    }
}
