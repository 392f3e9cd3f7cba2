/*
 * Reopens a tab on click: it clears the overlay, navigates to the stored URL, resumes the WebView
 * and expands the tab from its card.
 */
package app.tasks;

import android.view.View;
import android.view.ViewGroup;

import br.marcelo.monumentbrowser.BrowserTab;

public final class TabReloadClickListener implements View.OnClickListener {
    public final BrowserTab tab;

    public final String url;

    public TabReloadClickListener(BrowserTab tab, String url) {
        this.tab = tab;
        this.url = url;
    }

    @Override
    public final void onClick(View view) {
        BrowserTab tab = this.tab;
        ViewGroup overlay = tab.overlayView;
        // With no overlay the click does nothing, and the tab's closed flag stays as it was.
        if (overlay == null) {
            return;
        }

        tab.closed = false;
        overlay.removeAllViews();
        this.tab.navigate(this.url);
        this.tab.webView.onResume();
        this.tab.expandFromCard();
    }
}
