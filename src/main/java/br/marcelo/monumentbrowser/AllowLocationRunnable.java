package br.marcelo.monumentbrowser;

import java.util.ArrayList;

/** Grants location permission for this host. */
public final class AllowLocationRunnable implements Runnable {
    public final LocationPromptRunnable owner;

    public AllowLocationRunnable(LocationPromptRunnable owner) { this.owner = owner; }

    @Override
    public void run() {
        owner.callback.invoke(owner.origin, true, false);
        ArrayList<String> list = MonumentWebView.locationAllowedHosts;
        list.add(owner.host);
    }
}
