/*
 * Opens a new browser tab for a speed-dial page on click. It minimizes the current tab and creates
 * a tab whose name is the current time in milliseconds. It places the new tab in the main
 * activity's tab strip and layout, and applies the page profile's settings. It then navigates to
 * the start URL and, unless low-RAM mode is on, closes the home page.
 */
package app.tasks;

import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import br.marcelo.monumentbrowser.BrowserSettings;
import br.marcelo.monumentbrowser.BrowserTab;
import br.marcelo.monumentbrowser.MainActivity;
import br.marcelo.monumentbrowser.PageView;
import br.marcelo.monumentbrowser.TabStrip;

import java.io.File;
import java.util.Date;

public final class NewTabClickListener implements View.OnClickListener {
    public final PageView view;
    public final String startUrl;

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        MainActivity mainActivity = (MainActivity) this.view.getContext();
        PageView pageView = this.view;
        pageView.getClass();
        // A file named desktop in the profile directory marks the profile for desktop settings.
        // The flag is read before any tab changes.
        boolean exists = new File(pageView.profileDir, "desktop").exists();
        mainActivity.getClass();
        BrowserTab tab = mainActivity.currentTab;
        // Only an open current tab is minimized, and a failure here does not stop the new tab from
        // opening.
        if (tab != null && !tab.closed) {
            try {
                tab.minimize();
            } catch (Exception e) {
                // Ignore
            }
        }
        // The tab name is the creation time in milliseconds as text, such as "1700000000000".
        BrowserTab browserTab = new BrowserTab(mainActivity, new StringBuilder("").append(new Date().getTime()).toString());
        TabStrip strip = mainActivity.tabStrip;
        ConstraintLayout container = mainActivity.mainLayout;
        browserTab.tabStrip = strip;
        browserTab.tabContainer = container;
        if (exists) {
            // Settings are configured only when the desktop marker exists, and before the layout
            // refresh.
            browserTab.configureSettings(true);
        }
        browserTab.refreshLayout();
        PageView page = this.view;
        // The new tab uses the page's profile directory only once the page reports it has loaded,
        // otherwise it keeps its default data directory.
        if (page.loaded) {
            browserTab.dataDir = page.profileDir;
        }
        // Navigation happens after the strip, container, settings and data directory are in place.
        browserTab.navigate(startUrl);
        if (!BrowserSettings.lowRamMode) {
            ((MainActivity) this.view.getContext()).CloseHomePage(null);
        }
    }

    public NewTabClickListener(PageView view, String startUrl) {
        this.view = view;
        this.startUrl = startUrl;
    }
}
