package app.tasks;

import app.layout.RunnableWrapper;
import app.layout.SettingsRow;
import br.marcelo.monumentbrowser.BrowserTab;

/**
 * Archives the tab's page when run.
 */
public final class WebViewRefresher extends RunnableWrapper {
   public final BrowserTab xview;

   public WebViewRefresher(BrowserTab tab, SettingsRow row) {
      super(row);
      this.xview = tab;
   }

   public final void run() {
      this.xview.archivePage();
   }
}
