/*
 * Holds an activity and one of its panels and, when run, takes the panel out of the activity's
 * root ConstraintLayout. Both switch branches do the same thing, so kind does not change the
 * outcome.
 */
package app.tasks;

import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import br.marcelo.monumentbrowser.MainActivity;

/**
 * Detaches the side panel from mainLayout, where SettingsMenu.buildMenu added it.
 */
public final class RemovePanelRunnable implements Runnable {
	public final int kind;

	public final MainActivity context;
	public final MainActivity.SidePanel panel;

	public RemovePanelRunnable(MainActivity context, MainActivity.SidePanel panel, int kind) {
		this.kind = kind;
		this.context = context;
		this.panel = panel;
	}

	@Override
	public final void run() {
		switch (kind) {
			case 0:
				MainActivity activity = (MainActivity)this.context;
				MainActivity.SidePanel sidePanel = (MainActivity.SidePanel)this.panel;
				ConstraintLayout root = activity.mainLayout;
				// removeView on a view that is not a child does nothing, so running this twice
				// leaves the layout unchanged.
				root.removeView((View)sidePanel);
				return;

			default:
				activity = (MainActivity)this.context;
				sidePanel = (MainActivity.SidePanel)this.panel;
				root = activity.mainLayout;
				root.removeView((View)sidePanel);
				return;
		}
	}

}
