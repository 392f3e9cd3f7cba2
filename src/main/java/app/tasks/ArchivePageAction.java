/*
 * A settings-row action: the row goes to RunnableWrapper's constructor, and each run archives the
 * page of the tab stored at construction.
 */
package app.tasks;

import app.layout.RunnableWrapper;
import app.layout.SettingsRow;
import br.marcelo.monumentbrowser.BrowserTab;

/**
 * Archives the tab's page when run.
 */
public final class ArchivePageAction extends RunnableWrapper {
   public final BrowserTab tab;

   public ArchivePageAction(BrowserTab tab, SettingsRow row) {
      super(row);
      this.tab = tab;
   }

   public final void run() {
      this.tab.archivePage();
   }
}
