/*
 * Shows an address-bar button, re-adds the bar's action button, sets the URL fields' side padding
 * to 40 dp, and then pulses the button by scaling it to half size and back.
 */
package app.tasks;

import android.view.View;
import android.widget.TextView;

import app.layout.Dimens;
import br.marcelo.monumentbrowser.AddressBarView;

public final class PulseAnimator implements Runnable {
    public final View button;
    public final AddressBarView bar;

    public PulseAnimator(AddressBarView addressBarView, TextView textView) {
        this.bar = addressBarView;
        this.button = textView;
    }

    @Override
    public final void run() {
        this.button.setVisibility(View.VISIBLE);
        // Removing and re-adding moves the action button to the end of the bar's children.
        bar.removeView(bar.actionButton);
        bar.addView(bar.actionButton);
        bar.urlInput.setPadding(Dimens.dpToPxInt(40), 0, Dimens.dpToPxInt(40), 0);
        // The display copies the input's side padding so both fields line up.
        bar.urlDisplay.setPadding(bar.urlInput.getPaddingLeft(), 0, bar.urlInput.getPaddingRight(), 0);
        animateStep(0);
    }

    // Shrinks and regrows the view, five pulses in total.
    public final void animateStep(final int step) {
        // Steps 0 through 4 each run one 700 ms pulse (350 ms shrink, 350 ms regrow), about 3.5 s
        // in total. Step 5 clears suppressNext and stops.
        if (step > 4) {
            bar.suppressNext = false;
            return;
        }
        this.button.animate().scaleX(0.5f).scaleY(0.5f).setDuration(350).withEndAction(new Runnable() {
            @Override
            public final void run() {
                button.animate().scaleX(1.0f).scaleY(1.0f).setDuration(350).withEndAction(new Runnable() {
                    @Override
                    public final void run() {
                        // The next step starts from the end action, so each pulse begins only
                        // after the previous one has finished.
                        animateStep(step + 1);
                    }
                }).start();
            }
        }).start();
    }
}
