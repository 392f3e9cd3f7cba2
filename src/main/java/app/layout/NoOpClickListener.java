package app.layout;

import android.view.View;

/**
 * Swallows backdrop taps for non-cancelable dialogs, so they neither dismiss nor reach views
 * beneath.
 */
public final class NoOpClickListener implements View.OnClickListener {
    @Override
    public final void onClick(View v) {
    }
}
