/*
 * Answers the pending geolocation request with a refusal, then adds the host to the denied-hosts
 * collection on MonumentWebView.
 */
package br.marcelo.monumentbrowser;

/** Denies location permission for this host. */
public final class DenyLocationRunnable implements Runnable {
    public final LocationPromptRunnable owner;

    public DenyLocationRunnable(LocationPromptRunnable owner) { this.owner = owner; }

    @Override
    public void run() {
        // The third argument false asks WebView not to retain this refusal itself.
        owner.callback.invoke(owner.origin, false, false);
        MonumentWebView.locationDeniedHosts.add(owner.host);
    }
}
