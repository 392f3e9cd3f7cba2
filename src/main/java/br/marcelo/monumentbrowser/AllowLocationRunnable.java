/*
 * Answers the pending geolocation request with a grant, then adds the host to the allowed-hosts
 * collection on MonumentWebView.
 */
package br.marcelo.monumentbrowser;

/** Grants location permission for this host. */
public final class AllowLocationRunnable implements Runnable {
    public final LocationPromptRunnable owner;

    public AllowLocationRunnable(LocationPromptRunnable owner) { this.owner = owner; }

    @Override
    public void run() {
        // The third argument false asks WebView not to retain this decision itself.
        owner.callback.invoke(owner.origin, true, false);
        MonumentWebView.locationAllowedHosts.add(owner.host);
    }
}
