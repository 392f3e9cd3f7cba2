package app.layout;

import android.view.View;

public final class ExpandClickListener implements View.OnClickListener {

	public final ComboBox owner;

	public ExpandClickListener(ComboBox owner) {
		
		this.owner = owner;
	}

	public final void onClick(View view) {
		// show=true makes showPopup move the list to this box's window position.
		ComboBox.showPopup(owner, true);
	}
}
