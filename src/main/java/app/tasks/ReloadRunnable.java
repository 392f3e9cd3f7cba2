/*
 * Closes a bar in a browser tab and reloads the page: stops speech, empties the container and
 * removes it from the toolbar, then reloads the web view.
 */
package app.tasks;

import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;

import br.marcelo.monumentbrowser.BrowserTab;

public final class ReloadRunnable implements Runnable {
    public final BrowserTab browser;
    public final LinearLayout container;

    public ReloadRunnable(BrowserTab browser, LinearLayout layout) {
        this.browser = browser;
        container = layout;
    }

    @Override // java.lang.Runnable
    public void run() {
        BrowserTab.stopSpeech();
        this.container.removeAllViews();
        ViewGroup viewGroup = this.browser.toolbarView;
        // The toolbar may be null, in which case only the container's children are cleared.
        if (viewGroup != null) {
            viewGroup.removeView(this.container);
        }
        BrowserTab browserTab = this.browser;
        WebView webView = browserTab.webView;
        // The reload is skipped when the tab has no web view.
        if (webView != null) {
            webView.reload();
        }
    }
}
