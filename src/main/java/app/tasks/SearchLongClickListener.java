package app.tasks;

import android.view.View;

import br.marcelo.monumentbrowser.AddressBarView;
import br.marcelo.monumentbrowser.BrowserSettings;

public final class SearchLongClickListener implements View.OnLongClickListener {
    public final AddressBarView bar;

    public SearchLongClickListener(AddressBarView action) {
        this.bar = action;
    }

    @Override
    public final boolean onLongClick(View v) {
        // Runs the action chosen by the adbrPrhlMode setting. Returning true consumes the long
        // press: no context menu, and its release is no tap that opens the field.
        bar.performAction(BrowserSettings.adbrPrhlMode);
        return true;
    }

}
