package br.marcelo.monumentbrowser;

import java.util.ArrayList;

/** Denies location permission for this host. */
public final class DenyLocationRunnable implements Runnable {
    public final LocationPromptRunnable owner;

    public DenyLocationRunnable(LocationPromptRunnable owner) { this.owner = owner; }

    @Override
    public void run() {
        owner.callback.invoke(owner.origin, false, false);
        ArrayList<String> list = MonumentWebView.locationDeniedHosts;
        list.add(owner.host);
    }
}
