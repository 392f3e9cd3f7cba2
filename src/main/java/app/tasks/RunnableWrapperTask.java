/*
 * Ties a settings row to the base wrapper and runs the given ReloadRunnable when this wrapper is
 * run.
 */
package app.tasks;

import app.layout.RunnableWrapper;
import app.layout.SettingsRow;

public final class RunnableWrapperTask extends RunnableWrapper {

	public final Runnable task;

	public RunnableWrapperTask(SettingsRow button, ReloadRunnable action) {
		super(button);
		task = action;
	}

	public void run() {
		task.run();
	}

}
