/*
 * Submits the owning address bar's URL on any editor action, whatever the action id or key event.
 * Returning true marks the event as handled.
 */
package app.tasks;

import android.view.KeyEvent;
import android.widget.TextView;

import br.marcelo.monumentbrowser.AddressBarView;

public final class SearchActionListener implements TextView.OnEditorActionListener {
    public final AddressBarView owner;

    public SearchActionListener(AddressBarView owner) {
        this.owner = owner;
    }

    @Override
    public final boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        AddressBarView.submitUrl(this.owner);
        return true;
    }
}
