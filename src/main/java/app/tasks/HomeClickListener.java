/*
 * Sends the address bar's current tab to its home page when clicked. The tab is read from the bar
 * at click time.
 */
package app.tasks;

import android.view.View;

import br.marcelo.monumentbrowser.AddressBarView;

public final class HomeClickListener implements View.OnClickListener {
    public final AddressBarView host;

    public HomeClickListener(AddressBarView addressBarView) {
        this.host = addressBarView;
    }

    @Override
    public final void onClick(View view) {
        this.host.tab.goHome();
    }
}
