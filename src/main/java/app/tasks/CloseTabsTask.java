/*
 * Runnable wrapper bound to a SettingsRow. It closes all of the activity's tabs through
 * CloseAllTabs with that row, then runs the given RefreshTask in the same call.
 */
package app.tasks;

import app.layout.RunnableWrapper;
import app.layout.SettingsRow;
import br.marcelo.monumentbrowser.MainActivity;

public final class CloseTabsTask extends RunnableWrapper {
    public final MainActivity activity;
    public final RefreshTask task;
    public final SettingsRow tab;

    @Override
    public final void run() {
        activity.CloseAllTabs(tab);
        task.run();
    }

    public CloseTabsTask(RefreshTask task, MainActivity activity, SettingsRow tab) {
        super(tab);
        this.tab = tab;
        this.activity = activity;
        this.task = task;
    }
}
