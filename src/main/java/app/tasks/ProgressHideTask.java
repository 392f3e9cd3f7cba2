/*
 * Ends an address bar's loading state: it clears waitingForLayout, hides the progress bar, and in
 * low RAM mode stops the tab's loading icon animation.
 */
package app.tasks;

import android.view.View;

import br.marcelo.monumentbrowser.AddressBarView;
import br.marcelo.monumentbrowser.BrowserSettings;
import br.marcelo.monumentbrowser.TabView;

public final class ProgressHideTask implements Runnable {
    public final AddressBarView owner;

    public ProgressHideTask(AddressBarView owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        AddressBarView owner = this.owner;
        owner.waitingForLayout = false;

        try {
            // A failure while hiding the progress bar is ignored, so the low RAM icon reset below
            // still runs.
            owner.progressBar.setIndeterminate(false);
            this.owner.progressBar.setVisibility(View.GONE);
        } catch (Exception e) {
        }

        if (BrowserSettings.lowRamMode) {
            TabView tabcontrols = this.owner.tab.tabControls;
            tabcontrols.loadingIcon.clearAnimation();
            tabcontrols.loadingIcon.setRotation(0.0F);
            // An unselected tab also swaps its loading icon for the status icon. The selected tab
            // keeps the loading icon visible, only reset to rotation 0.
            if (!tabcontrols.selected) {
                tabcontrols.loadingIcon.setVisibility(View.GONE);
                tabcontrols.statusIcon.setVisibility(View.VISIBLE);
            }
        }
    }
}
