package app.tasks;

import android.view.View;
import android.widget.ImageView;

import br.marcelo.monumentbrowser.BrowserTab;
import br.marcelo.monumentbrowser.TabView;

public final class ResetOnClickListener implements View.OnClickListener {
    public final ImageView icon;
    public final BrowserTab tab;
    public final String url;

    public ResetOnClickListener(BrowserTab browserTab, ImageView imageView, String str) {
        this.tab = browserTab;
        this.icon = imageView;
        this.url = str;
    }

    /**
     * The back glyph of a floating tab's bar: it brings the tab back into the app, as a tap on the
     * bar does.
     */
    public ResetOnClickListener(TabView controls) {
        this(controls.owner, null, null);
    }

    @Override
    public final void onClick(View view) {
        if (this.icon == null) {
            this.tab.tabControls.performClick();
            return;
        }
        // Does nothing unless the tab still has an overlay.
        if (this.tab.overlayView == null) {
            return;
        }
        // Reopens the tab: clears the closed flag and the icon, empties the overlay, loads the
        // URL, resumes the web view and expands it.
        this.tab.closed = false;
        this.icon.setImageBitmap(null);
        this.tab.overlayView.removeAllViews();
        this.tab.navigate(this.url);
        this.tab.webView.onResume();
        this.tab.expandFromCard();
    }
}
