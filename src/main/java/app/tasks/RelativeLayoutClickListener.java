/*
 * Forwards a click to a stored RelativeLayout by calling performClick on it, which runs that
 * layout's own click handling as if it had been tapped.
 */
package app.tasks;

import android.view.View;
import android.widget.RelativeLayout;


public final class RelativeLayoutClickListener implements View.OnClickListener {
    public final int index;
    public final RelativeLayout layout;

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // All three branches do the same thing, so index has no effect on the result.
        switch (this.index) {
            case 0:
                RelativeLayout relativeLayout = this.layout;
                relativeLayout.performClick();
                return;
            case 1:
                RelativeLayout relativeLayout2 = this.layout;
                relativeLayout2.performClick();
                return;
            default:
                RelativeLayout relativeLayout3 = this.layout;
                relativeLayout3.performClick();
                return;
        }
    }

    public RelativeLayoutClickListener(RelativeLayout layout, int index) {
        this.index = index;
        this.layout = layout;
    }
}
