/*
 * Runs one action on a tab chosen by mode: 0 closes it, 1 refreshes the bookmark state and site
 * icon for the current page, and any other mode reloads the tab's control icon.
 */
package app.tasks;

import android.net.Uri;

import br.marcelo.monumentbrowser.BrowserTab;

public final class TabActionTask implements Runnable {
    public final BrowserTab tab;
    public final int mode;

    public TabActionTask(BrowserTab tab, int mode) {
        this.mode = mode;
        this.tab = tab;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                this.tab.close();
                return;
            case 1:
                BrowserTab tab = this.tab;

                try {
                    Uri uri = Uri.parse(tab.webView.getUrl());
                    String host = uri.getHost();
                    // A URL without a host skips the icon work. A failed bookmark update is
                    // ignored so the icon fetch still runs, but only if the tab has not been
                    // closed in the meantime.
                    if (host != null) {
                        ValueCallbackDispatcher read = new ValueCallbackDispatcher(tab, host, 1);
                        try {
                            tab.updateBookmarkState(uri);
                        } catch (Exception ignored) {
                        }
                        if (!tab.closed) {
                            tab.activity.runOnUiThread(new IconUrlFetcher(tab, read));
                        }
                    }
                } catch (Exception ignored) {
                }
                return;
            case 2:
                this.tab.tabControls.loadIcon();
                return;
        }
        this.tab.tabControls.loadIcon();
    }
}
