package app.layout;

import android.view.View;

public final class CloseClickListener implements View.OnClickListener {
	
	public final ComboBox owner;
	
	public CloseClickListener(ComboBox owner) {
		this.owner = owner;
	}

	public final void onClick(View it) {
		// show=false skips the positioning block in showPopup.
		ComboBox.showPopup(owner, false);
	}
}
