/*
 * Removes the section view from the parent layout. Both branches perform the same removal and
 * differ only in local names. A null parent or section throws from the Intrinsics check before
 * removeView runs.
 */
package app.tasks;

import android.widget.LinearLayout;


public final class RemoveViewTask implements Runnable {
    public final LinearLayout parent;
    public final LinearLayout section;
    /**
     * Fixed at construction: 0 takes the first branch and every other value takes the default one.
     */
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
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(exporting, "$xsection");
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(completed, "$section");
                exporting.removeView(completed);
                return;
            default:
                LinearLayout creating = this.parent;
                LinearLayout creatingCompleted = this.section;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(creating, "$xsection");
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(creatingCompleted, "$section");
                creating.removeView(creatingCompleted);
        }

    }
}
