/*
 * Applies an edited name and description to a tile: it sets the label and stored description,
 * gives the tile a fresh ItemClickListener, then saves both values to the tile's file.
 */
package br.marcelo.monumentbrowser;

import br.marcelo.monumentbrowser.FileGridView.FileTile;
import app.tasks.FileUtils;

public final class ItemBindTask implements Runnable {
    public final FileTile item;
    public final MainActivity.ItemInfo nameInfo;
    public final MainActivity.ItemInfo descriptionInfo;

    @Override
    public void run() {
        item.nameLabel.setText(nameInfo.value);
        item.description = descriptionInfo.value;
        item.setOnClickListener(new ItemClickListener(item));
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The write runs on its own thread after the view updates, as two lines with the
                // name first, e.g. "Home\nStart page".
                FileUtils.writeFileMode(item.file,
                        nameInfo.value + '\n' + descriptionInfo.value, false);
            }
        }).start();
    }

    public ItemBindTask(FileTile item, MainActivity.ItemInfo nameInfo, MainActivity.ItemInfo descriptionInfo) {
        this.item = item;
        this.nameInfo = nameInfo;
        this.descriptionInfo = descriptionInfo;
    }
}
