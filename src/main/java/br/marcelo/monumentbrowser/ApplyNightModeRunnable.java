/*
 * Applies night mode to every open tab. A tab with WebViews in its history gets the night-mode
 * query script evaluated on each of them, with each failure ignored; any other tab runs the script
 * holder on the tab itself. Each tab is then given applyDarkTheme.
 */
package br.marcelo.monumentbrowser;

import app.tasks.EmptyValueCallback;

public final class ApplyNightModeRunnable implements Runnable {
   @Override
   public final void run() {
      try {
         for(int i = 0; i < BrowserTab.openTabs.size(); ++i) {
            BrowserTab tab = BrowserTab.openTabs.get(i);
            if (tab.tabHistory.tabs.size() > 0) {
               for(int j = 0; j < tab.tabHistory.tabs.size(); ++j) {
                  try {
                     tab.tabHistory.tabs.get(j).evaluateJavascript(JsScripts.JsScriptsHolder.nightMode.queryScript, new EmptyValueCallback());
                  } catch (Exception e) {
                  }
               }
            } else {
               JsScripts.JsScriptsHolder.nightMode.runScripts(tab);
            }

            BrowserTab.openTabs.get(i).applyDarkTheme();
         }
      } catch (Exception e) {
      }

   }
}
