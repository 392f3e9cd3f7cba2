package br.marcelo.monumentbrowser;

import app.tasks.EmptyValueCallback;

public final class FinishTabsRunnable implements Runnable {
   @Override
   public final void run() {
      try {
         for(int i = 0; i < BrowserTab.openTabs.size(); ++i) {
            BrowserTab tab = BrowserTab.openTabs.get(i);
            if (tab.tabHistory.webViews.size() > 0) {
               for(int j = 0; j < tab.tabHistory.webViews.size(); ++j) {
                  try {
                     tab.tabHistory.webViews.get(j).evaluateJavascript(JsScripts.JsScriptsHolder.darkMode.queryScript, new EmptyValueCallback());
                  } catch (Exception e) {
                  }
               }
            } else {
               JsScripts.JsScriptsHolder.darkMode.runScripts(tab);
            }

            BrowserTab.openTabs.get(i).applyDarkTheme();
         }
      } catch (Exception e) {
      }

   }
}
