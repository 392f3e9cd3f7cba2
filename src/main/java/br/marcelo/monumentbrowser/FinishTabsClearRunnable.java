package br.marcelo.monumentbrowser;

import app.tasks.EmptyValueCallback;
import app.tasks.StringValueCallback;

public final class FinishTabsClearRunnable implements Runnable {
   @Override
   public final void run() {
      try {
         for(int i = 0; i < BrowserTab.openTabs.size(); ++i) {
            BrowserTab tab = BrowserTab.openTabs.get(i);
            if (tab.tabHistory.webViews.size() > 0) {
               for(int j = 0; j < tab.tabHistory.webViews.size(); ++j) {
                  try {
                     tab.tabHistory.webViews.get(j).evaluateJavascript(JsScripts.JsScriptsHolder.darkMode.unqueryScript, new EmptyValueCallback());
                  } catch (Exception e) {
                  }
               }
            } else {
               JsScripts scripts = JsScripts.JsScriptsHolder.darkMode;
               tab.webView.evaluateJavascript(scripts.unqueryScript, new StringValueCallback());
            }

            BrowserTab.openTabs.get(i).applyLightTheme();
         }

         JsScripts.JsScriptsHolder.darkMode = null;
      } catch (Exception e) {
      }

   }
}
