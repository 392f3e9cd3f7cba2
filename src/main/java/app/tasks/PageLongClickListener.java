/*
 * On a long press, calls setUp on the tab's activity; returning true marks the event consumed, so
 * no click follows.
 */
package app.tasks;

import android.view.View;

import br.marcelo.monumentbrowser.BrowserTab;

public final class PageLongClickListener implements View.OnLongClickListener {

    public final BrowserTab page;

    public PageLongClickListener(BrowserTab page) {
        this.page = page;
    }

    @Override
    public final boolean onLongClick(View view) {
        page.activity.setUp();
        return true;
    }
}
