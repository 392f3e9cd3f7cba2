/*
 * End action of the show animation: once the card is full size, a card measured taller than the
 * anchor (the parent passed to show) gets MATCH_PARENT height and a layout request, then the
 * optional onShown callback runs.
 */
package app.layout;

import android.view.View;
import android.view.ViewGroup;

public final class ShowEndRunnable implements Runnable {
    public final PopupDialog dialog;
    public final View anchorView;
    public final Runnable onShown;

    public final void run() {
        if (dialog.scrollView.getMeasuredHeight() > anchorView.getMeasuredHeight()) {
            dialog.scrollView.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
            dialog.scrollView.requestLayout();
        }
        if (onShown != null) onShown.run();
    }

    public ShowEndRunnable(PopupDialog dialog, View anchorView, Runnable showCB) {
        this.dialog = dialog;
        this.anchorView = anchorView;
        this.onShown = showCB;
    }
}
