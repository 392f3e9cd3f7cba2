/*
 * Fades the tab's web view to full opacity over 500 ms, ignoring any failure in reaching the view.
 */
package app.tasks;

import br.marcelo.monumentbrowser.MonumentWebView;

public final class FadeInRunnable implements Runnable {
    public final MonumentWebView host;

    public FadeInRunnable(MonumentWebView webview) {
        this.host = webview;
    }

    @Override
    public final void run() {
        try {
            host.tab.webView.animate()
                .alpha(1.0F)
                .setDuration(500L);
        } catch (Exception ignored) {
        }
    }
}
