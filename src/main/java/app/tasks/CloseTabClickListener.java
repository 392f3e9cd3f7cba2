/*
 * Closes its tab on click, then clears the activity's current-tab reference so later code does not
 * reach the closed tab.
 */
package app.tasks;

import android.view.View;

import br.marcelo.monumentbrowser.BrowserTab;

public final class CloseTabClickListener implements View.OnClickListener {
    public final BrowserTab browser;

    public CloseTabClickListener(BrowserTab browserTab) {
        this.browser = browserTab;
    }

    @Override
    public final void onClick(View view) {
        BrowserTab bt = this.browser;
        bt.close();
        bt.activity.currentTab = null;
    }
}
