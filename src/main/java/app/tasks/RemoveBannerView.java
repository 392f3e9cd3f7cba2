package app.tasks;

import android.view.View;

import app.layout.Dimens;
import br.marcelo.monumentbrowser.AddressBarView;

public final class RemoveBannerView implements Runnable {
    public final AddressBarView banner;

    public RemoveBannerView(AddressBarView addressBarView) {
        this.banner = addressBarView;
    }

    @Override
    public final void run() {
        // The button is hidden and then detached.
        this.banner.actionButton.setVisibility(View.INVISIBLE);
        AddressBarView addressBarView = this.banner;
        addressBarView.removeView(addressBarView.actionButton);
        AddressBarView addressBarView2 = this.banner;
        View view = addressBarView2.urlInput;
        view.setPadding(Dimens.dpToPxInt(40), 0, Dimens.padding, 0);
        AddressBarView addressBarView3 = this.banner;
        // Copies the input's horizontal padding so the display text lines up with the edit text.
        addressBarView3.urlDisplay.setPadding(addressBarView3.urlInput.getPaddingLeft(), 0, this.banner.urlInput.getPaddingRight(), 0);
    }
}
