package app.tasks;

import br.marcelo.monumentbrowser.BrowserSettings;
import br.marcelo.monumentbrowser.MainActivity;

public final class DefaultSettingRunnable implements Runnable {
   public final MainActivity activity;

   public DefaultSettingRunnable(MainActivity activity) {
      this.activity = activity;
   }

   public final void run() {
      int level = BrowserSettings.zoomLevel;
      BrowserSettings.setZoomLevel(activity, level);
   }
}
