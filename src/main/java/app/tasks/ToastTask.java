/*
 * Shows a fixed "Saved in Downloads folder" popup over the tab's container through PopupDialog.
 * CapturePageTask takes it as its finish callback.
 */
package app.tasks;

import app.layout.PopupDialog;
import br.marcelo.monumentbrowser.BrowserTab;

public final class ToastTask implements Runnable {
   public final BrowserTab tab;

   public ToastTask(BrowserTab parent) {
      this.tab = parent;
   }

   @Override
   public final void run() {
      PopupDialog.showMessage("Saved in Downloads folder", tab.tabContainer);
   }
}
