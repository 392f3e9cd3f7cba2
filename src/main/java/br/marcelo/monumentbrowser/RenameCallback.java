package br.marcelo.monumentbrowser;

import android.webkit.ValueCallback;

import java.io.File;
import java.util.List;

import br.marcelo.monumentbrowser.FileGridView.FileTile;

public final class RenameCallback implements ValueCallback {
    public final FileTile itemView;

    public RenameCallback(FileTile itemView) {
        this.itemView = itemView;
    }

    /**
     * The value is the new file name in the same folder. Once the file is renamed, the label shows
     * the new name and the adapter's entry and the tile take the new path. Exceptions are ignored.
     */
    @Override
    public void onReceiveValue(Object o) {
        String value = (String) o;
        try {
            File newFile = new File(itemView.file.getParentFile(), value);
            if (!itemView.file.renameTo(newFile)) return;
            itemView.nameLabel.setText(value);
            List<File> files = itemView.adapter.files;
            files.set(files.indexOf(itemView.file), newFile);
            itemView.file = newFile;
        } catch (Exception ex) {
        }
    }
}
