package app.layout;

import android.view.View;

public final class CloseClickListener implements View.OnClickListener {
	
	public final ComboBox owner;
	
	public CloseClickListener(ComboBox owner) {
		this.owner = owner;
	}

	public final void onClick(View it) {
		// The open popup's close action is the last back action, as for the back key.
		if (!Dimens.pendingActions.isEmpty()) {
			Dimens.pendingActions.get(Dimens.pendingActions.size() - 1).run();
		}
	}
}
