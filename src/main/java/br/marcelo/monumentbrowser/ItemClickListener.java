package br.marcelo.monumentbrowser;

import android.view.View;

import br.marcelo.monumentbrowser.FileGridView.FileTile;
import app.layout.Dimens;

/**
 * Tap on a saved-link tile (a file holding "title\nurl"): closes the grid's panel and loads the
 * URL. A file without a second line has nothing to open.
 */
public final class ItemClickListener implements View.OnClickListener {
    public final FileTile item;

    public ItemClickListener(FileTile item) {
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        String url = item.description;
        if (url == null || url.trim().isEmpty()) {
            return;
        }
        MainActivity activity = item.activity;
        // The bookmarks panel's close action is the last back action while it shows this grid.
        if (activity.panelView != null && activity.fileGrid == item.grid && !Dimens.pendingActions.isEmpty()) {
            Dimens.pendingActions.get(Dimens.pendingActions.size() - 1).run();
        }
        activity.loadPage(url.trim(), item.nameLabel.getText().toString());
    }
}
