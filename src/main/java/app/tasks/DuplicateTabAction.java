package app.tasks;

import app.layout.PopupDialog;

import br.marcelo.monumentbrowser.BrowserTab;
import br.marcelo.monumentbrowser.MainActivity;
import br.marcelo.monumentbrowser.TabView;

/**
 * Tab-chip menu "duplicate": closes the menu and opens this tab's URL in a new tab, which takes
 * the full view while the current tab goes to the strip (as OpenLinkAction mode 3 does). A
 * tab with no loaded page has nothing to copy.
 */
public final class DuplicateTabAction implements Runnable {
    public final TabView tab;
    public final PopupDialog dialog;

    public DuplicateTabAction(TabView tab, PopupDialog dialog) {
        this.tab = tab;
        this.dialog = dialog;
    }

    @Override
    public final void run() {
        dialog.dismiss();
        BrowserTab owner = tab.owner;
        String url = owner.webView == null ? null : owner.webView.getUrl();
        if (url == null) {
            return;
        }
        MainActivity activity = owner.activity;
        BrowserTab copy = activity.newTab();
        BrowserTab current = activity.currentTab;
        if (current != null) {
            current.minimize();
        }
        copy.navigate(url);
        copy.refreshLayout();
    }
}
