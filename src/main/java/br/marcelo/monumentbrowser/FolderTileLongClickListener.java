/*
 * On long press, shows a popup menu for a file tile at the point where the finger went down. The
 * popup has an edit row wired to RenameTileTask and a remove row wired to ConfirmDeleteTask, and
 * both tasks receive the dialog. Returning true marks the long press as handled.
 */
package br.marcelo.monumentbrowser;

import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import br.marcelo.monumentbrowser.FileGridView.FileTile;
import app.layout.Dimens;
import app.layout.PopupDialog;
import app.layout.RunnableWrapper;
import app.layout.SettingsRow;

public final class FolderTileLongClickListener implements View.OnLongClickListener {
    public final FileTile item;

    public FolderTileLongClickListener(FileTile item) {
        this.item = item;
    }

    @Override
    public boolean onLongClick(View v) {
        ConstraintLayout parent = ((MainActivity) item.getContext()).rootLayout;
        int[] points = new int[2];
        // The window position of the tile plus the touch-down offset inside it gives the press
        // point in window coordinates, e.g. a tile at (100, 400) pressed at (30, 20) places the
        // popup at (130, 420).
        item.getLocationInWindow(points);
        points[0] += item.downX;
        points[1] += item.downY;
        int w = Dimens.scaleByDensity(160), h = w;
        PopupDialog dialog = PopupDialog.showAtPosition(parent,
                points, w, h);
        SettingsRow row = new SettingsRow(0xe150,
                dialog.getContext(), item.getContext().getString(
                R.string.edit));
        row.clickAction = new RunnableWrapper(new RenameTileTask(item, dialog));

        SettingsRow removeRow = new SettingsRow(0xe872,
                dialog.getContext(), item.getContext().getString(
                R.string.remove));
        removeRow.clickAction = new RunnableWrapper(new ConfirmDeleteTask(item, dialog));
        dialog.addButton(row);
        dialog.addButton(removeRow);
        dialog.show(parent, null);
        return true;
    }
}
