package app.tasks;

import android.view.View;
import android.widget.TextView;

import app.layout.Dimens;
import br.marcelo.monumentbrowser.AddressBarView;

public final class PulseAnimator implements Runnable {
    public final View button;
    public final AddressBarView banner;

    public PulseAnimator(AddressBarView addressBarView, TextView textView) {
        this.banner = addressBarView;
        this.button = textView;
    }

    @Override
    public final void run() {
        this.button.setVisibility(View.VISIBLE);
        AddressBarView addressBarView = this.banner;
        // Removes the button before adding it back, so it ends as the last child. Adding a view
        // that already has a parent throws.
        addressBarView.removeView(addressBarView.actionButton);
        AddressBarView addressBarView2 = this.banner;
        addressBarView2.addView(addressBarView2.actionButton);
        AddressBarView addressBarView3 = this.banner;
        // Leaves 40 dp on both sides to make room for the re-added button.
        addressBarView3.urlInput.setPadding(Dimens.dpToPxInt(40), 0, Dimens.dpToPxInt(40), 0);
        AddressBarView addressBarView4 = this.banner;
        addressBarView4.urlDisplay.setPadding(addressBarView4.urlInput.getPaddingLeft(), 0, this.banner.urlInput.getPaddingRight(), 0);
        animateStep(0);
    }

    // Shrinks and regrows the view, five pulses in total.
    public final void animateStep(final int step) {
        // Each step takes 700 ms (350 to shrink to half size, 350 to grow back). Steps 0 to 4 take
        // 3.5 s in all, and then suppressNext is cleared.
        if (step > 4) {
            this.banner.suppressNext = false;
            return;
        }
        this.button.animate().scaleX(0.5f).scaleY(0.5f).setDuration(350).withEndAction(new Runnable() {
            @Override
            public final void run() {
                button.animate().scaleX(1.0f).scaleY(1.0f).setDuration(350).withEndAction(new Runnable() {
                    @Override
                    public final void run() {
                        animateStep(step + 1);
                    }
                }).start();
            }
        }).start();
    }
}
