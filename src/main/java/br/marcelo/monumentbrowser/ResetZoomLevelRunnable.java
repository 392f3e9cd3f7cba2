/*
 * Passes every open tab to zoomLevel.runScripts, then clears the holder; any exception stops the
 * loop and leaves it set.
 */
package br.marcelo.monumentbrowser;

public final class ResetZoomLevelRunnable implements Runnable {
   @Override
   public final void run() {
      int i = 0;
      try {
         for(; i < BrowserTab.openTabs.size(); ++i) {
            JsScripts.JsScriptsHolder.zoomLevel.runScripts(BrowserTab.openTabs.get(i));
         }

         JsScripts.JsScriptsHolder.zoomLevel = null;
      } catch (Exception e) {
      }

   }
}
