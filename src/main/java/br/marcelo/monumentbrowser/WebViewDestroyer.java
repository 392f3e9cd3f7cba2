/*
 * Removes child views, stops loading, then destroys the WebView. Each step sits in its own try, so
 * a failure cannot skip the later steps.
 */
package br.marcelo.monumentbrowser;

import android.webkit.WebView;

/** Runnable that safely tears down a detached invisible WebView. */
public final class WebViewDestroyer implements Runnable {
    public final WebView webView;

    public WebViewDestroyer(WebView w) {
        this.webView = w;
    }

    @Override
    public void run() {
        try {
            webView.removeAllViews();
        } catch (Exception ignored) {
        }
        try {
            webView.stopLoading();
        } catch (Exception ignored) {
        }
        // Destroy comes last because the WebView must not be used after it.
        try {
            webView.destroy();
        } catch (Exception ignored) {
        }
    }
}
