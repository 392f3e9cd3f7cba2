/*
 * Runs the nightMode unqueryScript in every open tab, switches each tab to the light theme, then
 * clears the nightMode holder.
 */
package br.marcelo.monumentbrowser;

import app.tasks.EmptyValueCallback;
import app.tasks.StringValueCallback;

public final class RemoveNightModeRunnable implements Runnable {
   @Override
   public final void run() {
      try {
         for(int i = 0; i < BrowserTab.openTabs.size(); ++i) {
            BrowserTab tab = BrowserTab.openTabs.get(i);
            // A tab with history pages runs the script in each of them instead of its webView, and
            // a failing page is skipped alone.
            if (tab.tabHistory.tabs.size() > 0) {
               for(int j = 0; j < tab.tabHistory.tabs.size(); ++j) {
                  try {
                     tab.tabHistory.tabs.get(j).evaluateJavascript(JsScripts.JsScriptsHolder.nightMode.unqueryScript, new EmptyValueCallback());
                  } catch (Exception e) {
                  }
               }
            } else {
               JsScripts scripts = JsScripts.JsScriptsHolder.nightMode;
               tab.webView.evaluateJavascript(scripts.unqueryScript, new StringValueCallback());
            }

            BrowserTab.openTabs.get(i).applyLightTheme();
         }

         // Skipped if any tab throws outside the per-page catch.
         JsScripts.JsScriptsHolder.nightMode = null;
      } catch (Exception e) {
      }

   }
}
