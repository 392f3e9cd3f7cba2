package app.tasks;

import android.widget.LinearLayout;

import br.marcelo.monumentbrowser.MainActivity;

/**
 * Removes section from parent. Mode 0 and every other mode run the same steps.
 */
public final class RemoveViewTask implements Runnable {
    public final LinearLayout parent;
    public final LinearLayout section;
    public final int mode;

    public RemoveViewTask(LinearLayout parent, LinearLayout section, int mode) {
        this.mode = mode;
        this.parent = parent;
        this.section = section;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                LinearLayout exporting = this.parent;
                LinearLayout completed = this.section;
                int flag = MainActivity.initFlag;
                g1.a_2.d(exporting, "$xsection");
                g1.a_2.d(completed, "$section");
                // This changes a View hierarchy, so the task has to run on the thread that owns
                // parent.
                exporting.removeView(completed);
                return;
            default:
                LinearLayout creating = this.parent;
                LinearLayout creatingCompleted = this.section;
                int flag2 = MainActivity.initFlag;
                g1.a_2.d(creating, "$xsection");
                g1.a_2.d(creatingCompleted, "$section");
                creating.removeView(creatingCompleted);
        }

    }
}
