package br.marcelo.monumentbrowser.downloadService;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import app.tasks.FileUtils;
import app.tasks.HistoryWriter;
import br.marcelo.monumentbrowser.BrowserSettings;

import java.io.File;

/**
 * Action SAVE_SUGGESTION with extra "url": puts the typed text first in the recent-search file
 * (one entry a line, as SwitchRunnable kind 4 reads it into the suggestions).
 */
public final class TabFinishedService extends Service {
    public static final String SAVE_SUGGESTION = "SAVE_SUGGESTION";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        if (intent != null && SAVE_SUGGESTION.equals(intent.getAction())) {
            final String text = intent.getStringExtra("url");
            new Thread(new Runnable() {
                @Override
                public void run() {
                    saveSuggestion(text);
                    stopSelf(startId);
                }
            }).start();
        } else {
            stopSelf(startId);
        }
        return START_NOT_STICKY;
    }

    /** Newest first; an older copy of the same text is dropped. */
    public static synchronized void saveSuggestion(String text) {
        if (text == null || FileUtils.appDataDir == null) {
            return;
        }
        text = text.trim();
        if (text.length() == 0 || text.contains("\n")) {
            return;
        }
        File file = FileUtils.getRecentSearchFile();
        StringBuilder content = new StringBuilder(text);
        for (String line : FileUtils.readFile(file).split("\n")) {
            if (line.length() > 0 && !line.equals(text)) {
                content.append('\n').append(line);
            }
        }
        FileUtils.writeFile(file, content.toString());
    }

    /**
     * Run when a page finished loading (TabIconRunnable kind 0, on a pool thread; the caller keeps
     * no reference, so the constructor does the work): stores URL and TITLE in the tab's folder
     * under tempDir, for session restore, and adds the visit to today's history unless history
     * is off.
     */
    public static final class TabFinishedTask implements Runnable {
        public final String title;
        public final String url;
        public final String tabFolder;

        public TabFinishedTask(String title, String url, String tabFolder) {
            this.title = title;
            this.url = url;
            this.tabFolder = tabFolder;
            run();
        }

        @Override
        public void run() {
            try {
                if (tabFolder != null && FileUtils.tempDir != null) {
                    File folder = new File(FileUtils.tempDir, tabFolder);
                    // The start-up restore (MultiActionRunnable 3) deletes folders without a URL
                    // file, such as the first tab's while its page loads: it is made again here.
                    folder.mkdirs();
                    FileUtils.writeFile(new File(folder, "URL"), url);
                    FileUtils.writeFile(new File(folder, "TITLE"), title);
                }
                if (!BrowserSettings.historyDisabled && FileUtils.historyDir != null) {
                    new HistoryWriter(url, title).run();
                }
            } catch (Exception ignored) {
            }
        }
    }
}
