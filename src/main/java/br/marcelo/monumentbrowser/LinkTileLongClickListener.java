/*
 * Shows a small popup menu at the point where a saved-link tile was pressed, with an edit row and
 * a remove row. Edit closes the popup and opens MainActivity.showFieldsDialog with two ItemInfo
 * fields, and ItemBindTask gets those same objects, so it sees the values Save stores in them.
 * Remove hands the tile and the popup to DeleteTileTask.
 */
package br.marcelo.monumentbrowser;

import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import br.marcelo.monumentbrowser.FileGridView.FileTile;
import app.layout.Dimens;
import app.layout.PopupDialog;
import app.layout.RunnableWrapper;
import app.layout.SettingsRow;

/**
 * Long-press on a saved-link tile: a menu at the touch point with edit (title and URL fields,
 * stored by ItemBindTask) and remove (DeleteTileTask). Folder tiles use FolderTileLongClickListener,
 * whose edit renames the folder instead.
 */
public final class LinkTileLongClickListener implements View.OnLongClickListener {
    public final FileTile item;

    public LinkTileLongClickListener(FileTile item) {
        this.item = item;
    }

    @Override
    public boolean onLongClick(View v) {
        ConstraintLayout parent = item.activity.rootLayout;
        // getLocationInWindow gives the tile's top-left corner in window pixels; adding the tile's
        // downX and downY moves the point to the touch, e.g. a tile at (40, 300) with downX 25 and
        // downY 10 gives (65, 310).
        int[] points = new int[2];
        item.getLocationInWindow(points);
        points[0] += item.downX;
        points[1] += item.downY;
        // The popup is square, 160 density-scaled units on each side.
        int size = Dimens.scaleByDensity(160);
        final PopupDialog dialog = PopupDialog.showAtPosition(parent, points, size, size);

        SettingsRow editRow = new SettingsRow(0xe150, dialog.getContext(), item.getContext().getString(R.string.edit));
        editRow.clickAction = new RunnableWrapper(new Runnable() {
            @Override
            public void run() {
                dialog.dismiss();
                // The title comes from the label as it shows now, and the URL from description,
                // the same value ItemClickListener loads.
                MainActivity.ItemInfo name = new MainActivity.ItemInfo(item.getContext().getString(R.string.title), item.nameLabel.getText().toString());
                MainActivity.ItemInfo url = new MainActivity.ItemInfo(item.getContext().getString(R.string.URL), item.description);
                item.activity.showFieldsDialog(new MainActivity.ItemInfo[] {name, url}, new ItemBindTask(item, name, url));
            }
        });

        SettingsRow removeRow = new SettingsRow(0xe872, dialog.getContext(), item.getContext().getString(R.string.remove));
        removeRow.clickAction = new RunnableWrapper(new DeleteTileTask(item, dialog));

        dialog.addButton(editRow);
        dialog.addButton(removeRow);
        dialog.show(parent, null);
        // Returning true consumes the long press, so no click is delivered after it.
        return true;
    }
}
