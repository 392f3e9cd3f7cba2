/*
 * Click handler that reopens a tab from its card: it navigates to the stored URL, resumes the
 * WebView, and expands the tab.
 */
package app.tasks;

import android.view.View;
import android.widget.ImageView;

import br.marcelo.monumentbrowser.BrowserTab;

public final class ResetOnClickListener implements View.OnClickListener {
    public final ImageView icon;
    public final BrowserTab tab;
    public final String url;

    public ResetOnClickListener(BrowserTab browserTab, ImageView imageView, String str) {
        this.tab = browserTab;
        this.icon = imageView;
        this.url = str;
    }

    @Override
    public final void onClick(View view) {
        // With no overlay view, the click does nothing at all.
        if (this.tab.overlayView == null) {
            return;
        }
        // Marks the tab open again and clears the card image and overlay children before
        // navigating.
        this.tab.closed = false;
        this.icon.setImageBitmap(null);
        this.tab.overlayView.removeAllViews();
        this.tab.navigate(this.url);
        this.tab.webView.onResume();
        this.tab.expandFromCard();
    }
}
