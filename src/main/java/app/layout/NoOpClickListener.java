package app.layout;

import android.view.View;

/**
 * Makes a view clickable while its clicks do nothing, so taps stop at it: the backdrop of a
 * non-cancelable dialog (which then does not dismiss), a tab and its toolbar.
 */
public final class NoOpClickListener implements View.OnClickListener {
    @Override
    public final void onClick(View v) {
    }
}
