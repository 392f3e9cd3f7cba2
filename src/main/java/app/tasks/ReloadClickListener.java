/*
 * Reloads the WebView of the address bar's current tab when clicked. The tab and its webView are
 * read at click time, not captured at construction.
 */
package app.tasks;

import android.view.View;

import br.marcelo.monumentbrowser.AddressBarView;

public final class ReloadClickListener implements View.OnClickListener {
    public final AddressBarView host;

    public ReloadClickListener(AddressBarView addressBarView) {
        this.host = addressBarView;
    }

    @Override
    public final void onClick(View view) {
        this.host.tab.webView.reload();
    }
}
