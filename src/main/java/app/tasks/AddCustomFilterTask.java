/*
 * Closes a popup dialog, then saves the dialog's title string as a custom filter through
 * BrowserSettings. The title comes from a shared ObjectRef that is read when the task runs, so
 * whatever text the holder contains at that moment is the text appended.
 */
package app.tasks;

import app.layout.PopupDialog;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref.ObjectRef;
import br.marcelo.monumentbrowser.BrowserSettings;
import br.marcelo.monumentbrowser.MainActivity;

public final class AddCustomFilterTask implements Runnable {
    public final MainActivity activity;
    public final PopupDialog guard;
    /**
     * Selects a branch in run. Both branches do the same dismiss-then-append steps, so every value
     * behaves the same way.
     */
    public final int mode;
    /**
     * Mutable holder whose element is cast to String in run. An element of any other type throws
     * ClassCastException there.
     */
    public final ObjectRef title;

    public AddCustomFilterTask(PopupDialog popupDialog, MainActivity mainActivity, ObjectRef contentHolder, int i) {
        this.mode = i;
        this.guard = popupDialog;
        this.activity = mainActivity;
        this.title = contentHolder;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                PopupDialog popupDialog = this.guard;
                MainActivity mainActivity = this.activity;
                ObjectRef contentHolder = this.title;
                Intrinsics.checkNotNullParameter(mainActivity, "this$0");
                Intrinsics.checkNotNullParameter(contentHolder, "$title");
                popupDialog.dismiss();
                // The cast happens only after the dialog has been dismissed, so a bad element
                // still leaves the dialog closed.
                BrowserSettings.appendCustomFilter((String) contentHolder.element);
                return;
            default:
                PopupDialog popupDialog2 = this.guard;
                MainActivity mainActivity2 = this.activity;
                ObjectRef contentHolder2 = this.title;
                Intrinsics.checkNotNullParameter(mainActivity2, "this$0");
                Intrinsics.checkNotNullParameter(contentHolder2, "$title");
                popupDialog2.dismiss();
                BrowserSettings.appendCustomFilter((String) contentHolder2.element);
                return;
        }
    }
}
