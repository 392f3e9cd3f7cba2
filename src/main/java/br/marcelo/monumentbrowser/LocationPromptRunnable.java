/*
 * Shows a confirm/cancel popup titled with the location_access string and naming the requesting
 * host. It wires confirm to AllowLocationRunnable and cancel to DenyLocationRunnable, and both
 * read this object's callback, origin and host. The strings and the container come from the chrome
 * client's tab.
 */
package br.marcelo.monumentbrowser;

import android.webkit.GeolocationPermissions;

import app.layout.PopupDialog;

/** Launches the location permission popup dialog. */
public final class LocationPromptRunnable implements Runnable {
    public final GeolocationPermissions.Callback callback;
    public final String origin;
    public final String host;
    public final MonumentWebView.BrowserChromeClient chromeClient;

    /**
     * The constructor's uri parameter becomes the host field that the dialog shows and that the
     * allowed or denied collection records.
     */
    public LocationPromptRunnable(MonumentWebView.BrowserChromeClient client, String uri,
                           GeolocationPermissions.Callback callback, String origin) {
        this.chromeClient = client; this.host = uri; this.callback = callback; this.origin = origin;
    }

    @Override
    public void run() {
        PopupDialog.showWithBuilder(
                chromeClient.tab.activity.getString(R.string.location_access),
                null, host,
                chromeClient.tab.activity.getString(R.string.confirm),
                chromeClient.tab.activity.getString(R.string.cancel),
                new AllowLocationRunnable(this), new DenyLocationRunnable(this),
                true, chromeClient.tab.tabContainer, null, 0
        );
    }
}
