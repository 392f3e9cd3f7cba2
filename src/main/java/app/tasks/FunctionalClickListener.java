/*
 * Runs one stored action when a view is clicked. It casts the single target object by kind and
 * invokes it; kind 3 instead simulates a long press on a label view.
 */
package app.tasks;

import android.view.View;

import app.layout.TouchLabelLayout;
import br.marcelo.monumentbrowser.MainActivity;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

/**
 * Click handler whose kind decides the target type: 0 Function0, 1 Runnable, 2
 * MainActivity$CloseAction, 3 TouchLabelLayout, 4 Runnable, 5 DismissAction, anything else
 * TabPopup. A mismatch throws ClassCastException.
 */
public final class FunctionalClickListener implements View.OnClickListener {
    public final Object target;
    public final int kind;

    @Override
    public final void onClick(View v) {
        // Each cast happens before its null check. A null target passes the cast and then fails in
        // checkNotNullParameter.
        switch (kind) {
            case 0: {
                Function0 LoadVideosSection = (Function0) target;
                Intrinsics.checkNotNullParameter(LoadVideosSection, "$LoadVideosSection");
                LoadVideosSection.invoke();
                return;
            }
            case 1: {
                Runnable holder = (Runnable) target;
                Intrinsics.checkNotNullParameter(holder, "$xclose");
                holder.run();
                return;
            }
            case 2: {
                MainActivity.CloseAction close = (MainActivity.CloseAction) target;
                Intrinsics.checkNotNullParameter(close, "$xclose");
                close.run();
                return;
            }
            case 3: {
                TouchLabelLayout option = (TouchLabelLayout) target;
                Intrinsics.checkNotNullParameter(option, "$option");
                // The fixed touch offsets are set before the long click. A long-press handler that
                // adds touchX and touchY to the view's window position, such as the kind 1 popup
                // in LongPressMenuListener, then anchors 20 pixels left of and 50 pixels below the
                // view's top-left corner.
                option.touchX = -20.0F;
                option.touchY = 50.0F;
                option.performLongClick();
                return;
            }
            // Behaves the same as kind 1; only the label in the null check differs.
            case 4: {
                Runnable close_tab = (Runnable) target;
                Intrinsics.checkNotNullParameter(close_tab, "$close_tab");
                close_tab.run();
                return;
            }
            case 5: {
                SettingsMenu.DismissAction close = (SettingsMenu.DismissAction) target;
                Intrinsics.checkNotNullParameter(close, "$xclose");
                close.run();
                break;
            }
            default: {
                TabPopup popup = (TabPopup) target;
                Intrinsics.checkNotNullParameter(popup, "this$0");
                // Runs the popup's onDismiss action directly instead of closing the popup here.
                popup.onDismiss.run();
            }
        }
    }

    /**
     * The argument order is kind first, then target. This is the reverse of the other listeners in
     * this package.
     */
    public FunctionalClickListener(int n, Object object) {
        this.kind = n;
        this.target = object;
    }
}
