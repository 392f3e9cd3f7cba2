/*
 * Runs one of two URL actions from a popup menu, chosen by mode, and dismisses the menu
 * afterwards. Mode 0 has the activity load the URL. Any other mode resets the tabs and navigates
 * the current tab.
 */
package app.tasks;

import app.layout.PopupDialog;
import kotlin.jvm.internal.Intrinsics;
import br.marcelo.monumentbrowser.BrowserTab;
import br.marcelo.monumentbrowser.MainActivity;

public final class UrlActionRunnable implements Runnable {
   public final int mode;
   public final MainActivity activity;
   public final String url;
   public final PopupDialog menu;

   public UrlActionRunnable(MainActivity activity, String url, PopupDialog menu, int mode) {
      this.mode = mode;
      this.activity = activity;
      this.url = url;
      this.menu = menu;
   }

   public final void run() {
      MainActivity activity;
      String url;
      PopupDialog menu;
      BrowserTab tab;
      switch (this.mode) {
         case 0:
            activity = this.activity;
            url = this.url;
            menu = this.menu;
            Intrinsics.checkNotNullParameter(activity, "this$0");
            Intrinsics.checkNotNullParameter(url, "$url");
            Intrinsics.checkNotNullParameter(menu, "$menu");
            // The page is loaded before the menu is dismissed.
            activity.loadPage(url, null);
            menu.dismiss();
            break;
         default:
            activity = this.activity;
            url = this.url;
            menu = this.menu;
            Intrinsics.checkNotNullParameter(activity, "this$0");
            Intrinsics.checkNotNullParameter(url, "$url");

            activity.resetTabs();
            tab = activity.currentTab;

            // When no current tab exists, getOrCreateTab supplies one and its layout is refreshed
            // before navigating. The home page is closed only in this fallback path.
            if(tab != null){
               tab.navigate(url);
            }
            else{
               tab = activity.getOrCreateTab();
               tab.refreshLayout();
               tab.navigate(url);
               activity.CloseHomePage(null);
            }

            menu.dismiss();
      }
   }
}
