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
        // Runs the action chosen by the adbrPrhlMode setting. Returning false leaves the long
        // press unconsumed.
        bar.performAction(BrowserSettings.adbrPrhlMode);
        return false;
    }

}
