/*
 * Lists a folder's contents when its tile is clicked. Scanning runs on a new thread and puts the
 * parent folder at index 0. The UI thread then installs that list as the grid adapter's data,
 * refreshes the grid and records the folder as the grid's current parent.
 */
package br.marcelo.monumentbrowser;

import android.view.View;

import java.io.File;
import java.util.ArrayList;

import br.marcelo.monumentbrowser.FileGridView.FileTile;
import app.util.FileScanner;

public final class FolderClickListener implements View.OnClickListener {
    public final FileTile item;

    public FolderClickListener(FileTile item) {
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Only file work happens here; the adapter and grid are touched only inside the
                // runOnUiThread block below.
                final ArrayList<File> files = FileScanner.listFiles(item.file);
                files.add(0, item.file.getParentFile());
                item.activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        FileGridView.FileAdapter adapter = item.adapter;
                        adapter.files = files;
                        adapter.notifyDataSetChanged();
                        item.grid.parentDir = item.file;
                    }
                });

            }
        }).start();

    }
}
