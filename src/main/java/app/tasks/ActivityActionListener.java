/*
 * Routes a click to one MainActivity action picked by the kind fixed at construction. Kind 0 opens
 * the main menu, 1 the tab switcher, 2 bookmarks, 3 history, 4 and 5 both open downloads with a
 * null argument, and 6 settings. Any other value shows the exit dialog through TabPopup.
 */
package app.tasks;

import android.view.View;

import br.marcelo.monumentbrowser.MainActivity;
import kotlin.jvm.internal.Intrinsics;

public final class ActivityActionListener implements View.OnClickListener {
    public final MainActivity activity;
    public final int kind;

    @Override
    public final void onClick(View v) {
        // Each case checks the stored activity for null before calling it. A null activity passed
        // to the constructor therefore fails only when the button is clicked, not when the
        // listener is built.
        switch (kind) {
            case 0: {
                MainActivity activity = this.activity;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                activity.openMainMenu();
                return;
            }
            case 1: {
                MainActivity activity = this.activity;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                activity.openTabSwitcher();
                return;
            }
            case 2: {
                MainActivity activity = this.activity;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                activity.openBookmarks();
                return;
            }
            case 3: {
                MainActivity activity = this.activity;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                activity.openHistory();
                return;
            }
            case 4: {
                MainActivity activity = this.activity;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                // Kinds 4 and 5 make the identical call, so both buttons lead to the same
                // downloads view.
                activity.openDownloads(null);
                return;
            }
            case 5: {
                MainActivity activity = this.activity;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                activity.openDownloads(null);
                return;
            }
            case 6: {
                MainActivity activity = this.activity;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                activity.openSettings();
                break;
            }
            // Any kind outside 0 to 6, including negative values, lands here.
            default: {
                MainActivity activity = this.activity;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                TabPopup.showExitDialog(activity);
            }
        }
    }

    /**
     * The kind is not range-checked. Both values are stored exactly as given.
     */
    public ActivityActionListener(MainActivity activity, int n) {
        this.kind = n;
        this.activity = activity;
    }
}
