/*
 * Click handler that puts the URL input back at the front of the address bar, focuses it and asks
 * for the soft keyboard.
 */
package app.tasks;

import android.view.View;
import android.view.inputmethod.InputMethodManager;

import br.marcelo.monumentbrowser.AddressBarView;

public final class ShowSearchClickListener implements View.OnClickListener {
    public final AddressBarView bar;

    public ShowSearchClickListener(AddressBarView adbrDone) {
        this.bar = adbrDone;
    }

    @Override
    public final void onClick(View it) {
        // If urlInput is already a child, the click does nothing. This keeps addView from
        // rejecting a view that already has a parent.
        if (bar.indexOfChild(bar.urlInput) != -1) {
            return;
        }

        bar.addView(bar.urlInput, 0);
        bar.urlInput.requestFocus();
        // The service lookup may return null, so the keyboard request is skipped in that case.
        InputMethodManager imm = (InputMethodManager) bar.tab.activity.getSystemService("input_method");
        if (imm != null) {
            imm.showSoftInput(bar.urlInput, 0);
        }
    }

}
