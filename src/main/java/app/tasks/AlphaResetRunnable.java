package app.tasks;

import br.marcelo.monumentbrowser.TabView;

/**
 * Hides the tab view's owner by setting its alpha to zero, then closes the tab.
 */
public final class AlphaResetRunnable implements Runnable {
	public final TabView owner;

	public AlphaResetRunnable(TabView owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		// Alpha is cleared first, so the view is invisible while the tab closes.
		owner.owner.setAlpha(0.0f);
		owner.closeTab();
	}
}
