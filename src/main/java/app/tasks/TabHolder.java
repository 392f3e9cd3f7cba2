/*
 * Holds a reference to one AddressBarView.
 */
package app.tasks;

import br.marcelo.monumentbrowser.AddressBarView;

public final class TabHolder {
   public final AddressBarView owner;

   public TabHolder(AddressBarView adapter) {
      this.owner = adapter;
   }
}
