/*
 * Flips a settings row's checked state each time it runs.
 */
package app.tasks;

import app.layout.RunnableWrapper;
import app.layout.SettingsRow;

public final class CheckToggleTask extends RunnableWrapper {
	public final SettingsRow toggle;
	
	@Override
	public final void run() {
		this.toggle.setCheck(!(this.toggle.getCheck()));
	}

	public CheckToggleTask(SettingsRow toggle) {
		super(toggle);
		this.toggle = toggle;
	}
}
