/*
 * Asks the toolbar of each open tab to update its action button.
 */
package app.tasks;

import br.marcelo.monumentbrowser.BrowserTab;

public final class RefreshActionButtonsTask implements Runnable {
    public RefreshActionButtonsTask() {
    }

    @Override
    public final void run() {
        int i = 0;
        try {
            // The size is re-read on each pass. Any exception ends the loop silently, leaving the
            // later tabs unchanged.
            while (i < BrowserTab.openTabs.size()) {
                BrowserTab.openTabs.get(i).toolbarView.updateActionButton();
                i++;
            }
        } catch (Exception unused) {
        }
    }
}
