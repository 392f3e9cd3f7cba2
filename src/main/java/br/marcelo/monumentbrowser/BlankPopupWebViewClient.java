/*
 * Answers every resource request with MonumentWebView.emptyResponse() and cancels every
 * navigation, so a WebView using this client loads nothing.
 */
package br.marcelo.monumentbrowser;

import android.annotation.TargetApi;
import android.os.Build;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * WebViewClient that silently drops all requests — used for invisible
 * popup windows that should not load anything.
 */
public final class BlankPopupWebViewClient extends WebViewClient {
    /**
     * This variant takes the request object and runs on API 21 and later.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        return MonumentWebView.emptyResponse();
    }

    /**
     * This variant takes a String URL and is used by WebView versions older than API 21.
     */
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        return MonumentWebView.emptyResponse();
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Returning true tells WebView that the app handled the navigation, so the URL is not
        // loaded.
        return true;
    }
}
