/*
 * Applies each reported integer as the browser tab's top padding in pixels. Left, right and bottom
 * padding are reset to zero on every update.
 */
package app.tasks;

import app.layout.IntValueListener;
import br.marcelo.monumentbrowser.BrowserTab;

public final class PaddingListener implements IntValueListener {
    public final BrowserTab tab;

    public PaddingListener(BrowserTab browserTab) {
        this.tab = browserTab;
    }

    @Override
    public final void onUpdate(int value) {
        this.tab.setPadding(0, value, 0, 0);
    }
}
