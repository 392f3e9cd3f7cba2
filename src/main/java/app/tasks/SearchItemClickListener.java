/*
 * Submits the address bar's current input when any suggestion row is tapped.
 */
package app.tasks;

import android.view.View;
import android.widget.AdapterView;

import br.marcelo.monumentbrowser.AddressBarView;

public final class SearchItemClickListener implements AdapterView.OnItemClickListener {
    public final AddressBarView searchPanel;

    public SearchItemClickListener(AddressBarView searchPanel) {
        this.searchPanel = searchPanel;
    }

    @Override // android.widget.AdapterView.OnItemClickListener
    public final void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        AddressBarView addressBarView = this.searchPanel;
        // The tapped position, id and view are ignored, and only the address bar's state is used.
        AddressBarView.submitUrl(addressBarView);
    }
}
