/*
 * On click, closes the address bar's suggestion list, moves focus to the tab's web view and hides
 * the soft keyboard.
 */
package app.tasks;

import android.view.View;
import android.view.inputmethod.InputMethodManager;

import br.marcelo.monumentbrowser.AddressBarView;

public final class HideKeyboardClickListener implements View.OnClickListener {
    public final AddressBarView searchPanel;

    public HideKeyboardClickListener(AddressBarView searchPanel) {
        this.searchPanel = searchPanel;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        AddressBarView addressBarView = this.searchPanel;
        // The suggestion list is detached from the tab's container, not just hidden.
        addressBarView.tab.removeView(addressBarView.suggestionList);
        // The keyboard is hidden using the web view's window token, so this relies on the web view
        // being attached to a window.
        this.searchPanel.tab.webView.requestFocus();
        ((InputMethodManager) this.searchPanel.tab.activity.getSystemService("input_method")).hideSoftInputFromWindow(this.searchPanel.tab.webView.getWindowToken(), 0);
    }
}
