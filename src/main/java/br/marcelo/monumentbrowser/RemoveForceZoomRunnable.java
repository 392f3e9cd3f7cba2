/*
 * Runs the forceZoom script's unqueryScript in each open tab's webView, then clears the holder.
 */
package br.marcelo.monumentbrowser;

import app.tasks.StringValueCallback;

public final class RemoveForceZoomRunnable implements Runnable {
   @Override
   public final void run() {
      int i = 0;
      try {
         for(; i < BrowserTab.openTabs.size(); ++i) {
            JsScripts scripts = JsScripts.JsScriptsHolder.forceZoom;
            BrowserTab tab = BrowserTab.openTabs.get(i);
            tab.webView.evaluateJavascript(scripts.unqueryScript, new StringValueCallback());
         }

         // Cleared only if every tab succeeded; any exception skips this and is swallowed.
         JsScripts.JsScriptsHolder.forceZoom = null;
      } catch (Exception e) {
      }

   }
}
