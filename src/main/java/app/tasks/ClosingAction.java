/*
 * Runs a close task as a RunnableWrapper tied to a SettingsRow, then tells the activity that the
 * menu closed.
 */
package app.tasks;

import app.layout.RunnableWrapper;
import app.layout.SettingsRow;
import br.marcelo.monumentbrowser.MainActivity;

public final class ClosingAction extends RunnableWrapper {
    public final Runnable closeTask;
    public final MainActivity activity;

    public ClosingAction(Runnable holder, MainActivity activity, SettingsRow row) {
        super(row);
        this.closeTask = holder;
        this.activity = activity;
    }

    @Override
    public final void run() {
        // The close task runs first. If it throws, onMenuClosed is never reached.
        this.closeTask.run();
        this.activity.onMenuClosed();
    }
}
