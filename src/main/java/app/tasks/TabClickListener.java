/*
 * Switches to the tab that owns the clicked TabView. It marks every other tab control inactive
 * and, if the tab was closed, restores it from its saved URL and TITLE files. It then minimizes
 * the current tab and brings up the new one, through its overlay's click when it has one, or
 * expandFromTab otherwise.
 */
package app.tasks;

import android.view.View;

import br.marcelo.monumentbrowser.BrowserTab;
import br.marcelo.monumentbrowser.TabView;

import java.io.File;
import java.util.Iterator;

public final class TabClickListener implements View.OnClickListener {
    public final TabView holder;

    public TabClickListener(TabView holder) {
        super();
        this.holder = holder;
    }

    @Override
    public final void onClick(View v) {
        // Clicking the tab that is already current does nothing.
        if (holder.owner.activity.currentTab == holder.owner) {
            return;
        }

        Iterator tabView = BrowserTab.openTabs.iterator();

        while (tabView.hasNext()) {
            BrowserTab tt = (BrowserTab) tabView.next();
            TabView tv = tt.tabControls;
            // Tabs without controls, and the clicked tab's own control, are skipped.
            if (tv != null && tv != holder.owner.tabControls) {
                tv.showInactive();
            }
        }

        // A closed tab is restored from its saved folder.
        if (holder.owner.closed) {
            File boot = new File(FileUtils.tempDir, holder.owner.tabFolder);
            File url = new File(boot, "URL");
            File title = new File(boot, "TITLE");
            holder.titleLabel.setText(FileUtils.readFile(title));
            holder.owner.webView.onResume();
            holder.owner.navigate(FileUtils.readFile(url));
            // Cleared after the reload, so a later click does not restore the tab again.
            holder.owner.closed = false;
        }

        BrowserTab current = holder.owner.activity.currentTab;
        if (current != null) {
            current.tabControls.showInactive();
            holder.owner.activity.currentTab.minimize();
        }
        if (holder.owner.overlayView != null) {
            holder.owner.overlayView.setSoundEffectsEnabled(false);
            holder.owner.overlayView.performClick();
            // currentTab is set in this method only on the overlay path.
            holder.owner.activity.currentTab = holder.owner;
        } else
            holder.owner.expandFromTab();
    }

}
