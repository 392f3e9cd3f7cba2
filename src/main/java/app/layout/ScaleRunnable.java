/*
 * Shrinks a dialog's card to a fixed 0.8 scale. When the card measures taller than the given
 * group, it sets the card height to MATCH_PARENT and requests layout so the card fits inside.
 */
package app.layout;

import android.view.ViewGroup;

public final class ScaleRunnable implements Runnable {
    public final PopupDialog dialog;
    public final float scale;
    public final ViewGroup group;

    public final void run() {
        dialog.scrollView.setScaleX(scale);
        dialog.scrollView.setScaleY(scale);
        if (dialog.scrollView.getMeasuredHeight() > group.getMeasuredHeight()) {
            dialog.scrollView.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
            dialog.scrollView.requestLayout();
        }
    }

    public ScaleRunnable(PopupDialog dialog, ViewGroup p) {
        this.dialog = dialog;
        this.scale = 0.8f;
        this.group = p;
    }
}
