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
     * The value is the new file name in the same folder. The adapter's entry for the old file is
     * replaced with the new path. Exceptions are ignored.
     */
    @Override
    public void onReceiveValue(Object o) {
        String value = (String) o;
        itemView.nameLabel.setText(value);
        try {
            File newFile = new File(itemView.file.getParentFile(), value);
            itemView.file.renameTo(newFile);
            List<File> files = itemView.adapter.files;
            files.set(files.indexOf(itemView.file), newFile);
        } catch (Exception ex) {
        }
    }
}
