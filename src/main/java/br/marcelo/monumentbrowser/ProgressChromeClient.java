/*
 * Overrides onProgressChanged with an empty body, so progress updates cause no action.
 */
package br.marcelo.monumentbrowser;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * WebChromeClient that ignores progress updates.
 */
public final class ProgressChromeClient extends WebChromeClient {
    @Override
    public void onProgressChanged(WebView view, int newProgress) {
    }
}
