package app.tasks;

import android.widget.LinearLayout;

import br.marcelo.monumentbrowser.MainActivity;

/**
 * End action of a shrink animation: removes the row from its list. Mode 2 takes it out of
 * historyContainer (a history section), any other mode out of surfaceContainer. The LinearLayout
 * counterpart of RemoveSurfaceTask.
 */
public final class RemoveSectionTask implements Runnable {
    public final MainActivity activity;
    public final LinearLayout view;
    public final int mode;

    public RemoveSectionTask(MainActivity activity, LinearLayout view, int mode) {
        this.activity = activity;
        this.view = view;
        this.mode = mode;
    }

    @Override
    public final void run() {
        if (mode == 2) {
            activity.historyContainer.removeView(view);
        } else {
            activity.surfaceContainer.removeView(view);
        }
    }
}
