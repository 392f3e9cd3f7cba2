package app.tasks;

import br.marcelo.monumentbrowser.BrowserTab;

import java.io.File;
import java.util.Date;

/**
 * Creates a folder in {@code FileUtils.tempDir} for a tab that has none; otherwise loads the
 * tab from its existing folder.
 */
public final class TabFolderTask implements Runnable {
    public final BrowserTab tab;

    public TabFolderTask(BrowserTab tab) {
        this.tab = tab;
    }

    @Override
    public final void run() {
        try {
            BrowserTab tab = this.tab;
            if (tab.tabFolder == null) {
                // A new folder is named after the current time in milliseconds. closed is false
                // for a fresh tab and true before a saved tab is loaded.
                tab.tabFolder = "" + new Date().getTime();
                new File(FileUtils.tempDir, this.tab.tabFolder).mkdirs();
                this.tab.closed = false;
            } else {
                tab.closed = true;
                File folder = new File(FileUtils.tempDir, this.tab.tabFolder);
                this.tab.loadSavedTab(folder, true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
