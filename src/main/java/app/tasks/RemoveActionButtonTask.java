/*
 * Hides and detaches the address bar's action button, then sets the URL input's padding and copies
 * it to the URL display.
 */
package app.tasks;

import android.view.View;

import app.layout.Dimens;
import br.marcelo.monumentbrowser.AddressBarView;

public final class RemoveActionButtonTask implements Runnable {
    public final AddressBarView bar;

    public RemoveActionButtonTask(AddressBarView addressBarView) {
        this.bar = addressBarView;
    }

    @Override
    public final void run() {
        // The button is hidden and then detached.
        bar.actionButton.setVisibility(View.INVISIBLE);
        bar.removeView(bar.actionButton);
        bar.urlInput.setPadding(Dimens.dpToPxInt(40), 0, Dimens.padding, 0);
        // This reads the padding back from urlInput only after the line above has set it, so both
        // fields get the same left and right insets.
        bar.urlDisplay.setPadding(bar.urlInput.getPaddingLeft(), 0, bar.urlInput.getPaddingRight(), 0);
    }
}
