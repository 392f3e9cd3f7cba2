/*
 * Runs the shared force-zoom script on each open tab in turn; an exception stops the loop
 * silently.
 */
package br.marcelo.monumentbrowser;

public final class ApplyForceZoomRunnable implements Runnable {
   @Override
   public final void run() {
      int i = 0;
      try {
         for(; i < BrowserTab.openTabs.size(); ++i) {
            JsScripts.JsScriptsHolder.forceZoom.runScripts(BrowserTab.openTabs.get(i));
         }
      } catch (Exception e) {
      }

   }
}
