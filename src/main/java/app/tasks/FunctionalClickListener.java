package app.tasks;

import android.view.View;

import app.layout.TouchLabelLayout;
import br.marcelo.monumentbrowser.MainActivity;
import br.marcelo.monumentbrowser.MainActivity$CloseAction;
import f1.Function0;
import g1.Intrinsics;

/**
 * Click handler whose kind decides the target type: 0 Function0, 1 PopupMenuHolder, 2
 * MainActivity$CloseAction, 3 TouchLabelLayout, 4 Runnable, 5 DismissAction, anything else
 * TabPopup. A mismatch throws ClassCastException.
 */
public final class FunctionalClickListener implements View.OnClickListener {
    public final Object target;
    public final int kind;

    @Override
    public final void onClick(View v) {
        switch (kind) {
            case 0: {
                Function0 LoadVideosSection = (Function0) target;
                int n3 = MainActivity.initState;
                Intrinsics.d(LoadVideosSection, "$LoadVideosSection");
                LoadVideosSection.a();
                return;
            }
            case 1: {
                PopupMenuHolder holder = (PopupMenuHolder) target;
                int n5 = MainActivity.initState;
                Intrinsics.d(holder, "$xclose");
                holder.run();
                return;
            }
            case 2: {
                MainActivity$CloseAction close = (MainActivity$CloseAction) target;
                int n2 = MainActivity.initState;
                Intrinsics.d(close, "$xclose");
                close.run();
                return;
            }
            case 3: {
                TouchLabelLayout option = (TouchLabelLayout) target;
                int n4 = MainActivity.initState;
                Intrinsics.d(option, "$option");
                // Sets a fixed touch point before the long click. A listener that reads touchX and
                // touchY, such as LongPressMenuListener, then places its popup 20 left of and 50
                // below the view's window position.
                option.touchX = -20.0F;
                option.touchY = 50.0F;
                option.performLongClick();
                return;
            }
            case 4: {
                Runnable close_tab = (Runnable) target;
                int n = MainActivity.initState;
                Intrinsics.d(close_tab, "$close_tab");
                close_tab.run();
                return;
            }
            case 5: {
                DismissAction close = (DismissAction) target;
                Intrinsics.d(close, "$xclose");
                close.run();
                break;
            }
            default: {
                TabPopup popup = (TabPopup) target;
                Intrinsics.d(popup, "this$0");
                // Runs the popup's dismiss action directly.
                popup.onDismiss.run();
            }
        }
    }

    public FunctionalClickListener(int n, Object object) {
        this.kind = n;
        this.target = object;
    }
}
