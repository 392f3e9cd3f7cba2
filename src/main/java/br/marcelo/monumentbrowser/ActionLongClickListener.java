package br.marcelo.monumentbrowser;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import br.marcelo.monumentbrowser.FileGridView.FileTile;
import app.layout.ViewSnapshots;

/**
 * Long-press on a tile's action glyph starts dragging the tile. FileGridView.onDragEvent moves it
 * (reorder, or into a folder) and shows it again when the drag ends.
 */
public final class ActionLongClickListener implements View.OnLongClickListener {
    public final FileTile item;

    public ActionLongClickListener(FileTile item) {
        this.item = item;
    }

    @Override
    @SuppressWarnings("deprecation")
    public boolean onLongClick(View v) {
        BitmapDrawable shadow = new BitmapDrawable(item.getResources(), ViewSnapshots.capture(item));
        item.grid.dragTile = item;
        // startDrag, not startDragAndDrop (API 24), because minSdk is 21.
        if (item.startDrag(null, new FileGridView.TileDragShadow(item, shadow), null, 0)) {
            item.setVisibility(View.INVISIBLE);
        }
        return true;
    }
}
