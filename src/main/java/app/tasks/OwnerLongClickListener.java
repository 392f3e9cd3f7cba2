/*
 * Minimizes the address bar's tab on a long press and refreshes the activity's tab view, unless
 * low-RAM mode is on.
 */
package app.tasks;

import android.view.View;

import br.marcelo.monumentbrowser.BrowserSettings;

public final class OwnerLongClickListener implements View.OnLongClickListener {
	public final br.marcelo.monumentbrowser.AddressBarView addressBar;
	
	@Override
	public final boolean onLongClick(View view) {
		// Returning true in both paths consumes the long press, so no normal click follows it.
		if ((BrowserSettings.lowRamMode)) {
			return true;
		}
		this.addressBar.tab.minimize();
		this.addressBar.tab.activity.updateTabView(null);
		return true;
	}
	
	public OwnerLongClickListener(br.marcelo.monumentbrowser.AddressBarView addressBarView) {
		this.addressBar = addressBarView;
	}
}
