/*
 * Forwards clicks on the address bar's toolbar to the tab history of the tab that the
 * AddressBarView belongs to.
 */
package app.tasks;

import android.view.View;

import br.marcelo.monumentbrowser.AddressBarView;

public final class ToolbarClickListener implements View.OnClickListener {
   public final AddressBarView owner;

   public ToolbarClickListener(AddressBarView owner) {
      this.owner = owner;
   }

   @Override
   public final void onClick(View view) {
      this.owner.tab.tabHistory.onToolbarClick();
   }
}
