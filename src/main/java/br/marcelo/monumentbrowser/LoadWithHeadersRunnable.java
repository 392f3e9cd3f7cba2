package br.marcelo.monumentbrowser;

import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import java.util.HashMap;

/** Runnable that loads a request's URL again with a header map that carries no Referer. */
public final class LoadWithHeadersRunnable implements Runnable {
    public final WebView view;
    public final WebResourceRequest request;

    public LoadWithHeadersRunnable(WebView w, WebResourceRequest r) {
        this.view = w; this.request = r;
    }

    @Override
    public void run() {
        HashMap<String, String> customHeaders = new HashMap<String, String>();
        if (customHeaders.containsKey("Referer")) {
            customHeaders.remove("Referer");
        }
        view.loadUrl(request.getUrl().toString(), customHeaders);
    }
}
