/*
 * Dismisses the given popup dialog and then asks the host tab's owner to archive the tab, in that
 * order.
 */
package app.tasks;

import app.layout.PopupDialog;
import br.marcelo.monumentbrowser.TabView;

public final class CallbackRefreshTask implements Runnable {
    public final TabView host;
    public final PopupDialog callback;

    public CallbackRefreshTask(TabView host, PopupDialog callback) {
        this.host = host;
        this.callback = callback;
    }

    @Override
    public final void run() {
        this.callback.dismiss();
        this.host.owner.archiveTab();
    }
}
