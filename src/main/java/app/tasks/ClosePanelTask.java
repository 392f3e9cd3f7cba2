/*
 * When run, closes the toolbar view of the tab it was built with; the settings row is only handed
 * to the superclass.
 */
package app.tasks;

import app.layout.RunnableWrapper;
import app.layout.SettingsRow;

import br.marcelo.monumentbrowser.BrowserTab;

public final class ClosePanelTask extends RunnableWrapper {

    public final BrowserTab page;

    public ClosePanelTask(BrowserTab page, SettingsRow view) {
        super(view);
        this.page = page;
    }

    @Override
    public final void run() {
        this.page.toolbarView.close();
    }
}
