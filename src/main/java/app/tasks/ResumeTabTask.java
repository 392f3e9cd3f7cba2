/*
 * Dismisses a popup, then calls recordHistory on the owner of the given tab.
 */
package app.tasks;

import app.layout.PopupDialog;
import br.marcelo.monumentbrowser.TabView;

public final class ResumeTabTask implements Runnable {
    public final PopupDialog guard;
    public final TabView tab;

    public ResumeTabTask(TabView tabView, PopupDialog popupDialog) {
        this.tab = tabView;
        this.guard = popupDialog;
    }

    @Override
    public final void run() {
        this.guard.dismiss();
        this.tab.owner.recordHistory();
    }
}
