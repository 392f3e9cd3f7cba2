/*
 * Passes the zoom level already held in BrowserSettings.zoomLevel back to setZoomLevel for the
 * given activity when run.
 */
package app.tasks;

import br.marcelo.monumentbrowser.BrowserSettings;
import br.marcelo.monumentbrowser.MainActivity;

public final class ZoomLevelRestorer implements Runnable {
   public final MainActivity activity;

   public ZoomLevelRestorer(MainActivity activity) {
      this.activity = activity;
   }

   public final void run() {
      // The level is passed on unchanged, so nothing new is chosen here.
      int level = BrowserSettings.zoomLevel;
      BrowserSettings.setZoomLevel(activity, level);
   }
}
