/*
 * Click handler that leaves the address bar's current tab. In low-RAM mode the tab is minimized
 * and the current tab is cleared through setCurrentTab. With tabs visible, the tab shrinks into
 * the strip and currentTab is nulled directly. Otherwise the activity only refreshes.
 */
package app.tasks;

import android.view.View;

import br.marcelo.monumentbrowser.AddressBarView;
import br.marcelo.monumentbrowser.BrowserSettings;

public final class NavClickListener implements View.OnClickListener {
   public final AddressBarView owner;

   @Override
   public final void onClick(View v) {
      if (BrowserSettings.lowRamMode) {
         owner.tab.minimize();
         owner.tab.activity.setCurrentTab(null);
      } else if (BrowserSettings.tabsVisible) {
         owner.tab.shrinkIntoStrip();
         owner.tab.activity.currentTab = null;
      } else {
         owner.tab.activity.refresh();
      }
   }

   public NavClickListener(AddressBarView adapter) {
      this.owner = adapter;
   }
}
