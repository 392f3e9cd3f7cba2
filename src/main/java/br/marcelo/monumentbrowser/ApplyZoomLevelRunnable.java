/*
 * Runs the shared zoom-level script on each open tab in turn; an exception stops the loop
 * silently.
 */
package br.marcelo.monumentbrowser;

public final class ApplyZoomLevelRunnable implements Runnable {
   @Override
   public final void run() {
      int i = 0;
      try {
         for(; i < BrowserTab.openTabs.size(); ++i) {
            JsScripts.JsScriptsHolder.zoomLevel.runScripts(BrowserTab.openTabs.get(i));
         }
      } catch (Exception e) {
      }

   }
}
