package app.tasks;

import android.view.View;

import br.marcelo.monumentbrowser.BrowserSettings;
import br.marcelo.monumentbrowser.DownloadState;
import br.marcelo.monumentbrowser.R;
import br.marcelo.monumentbrowser.hls.TabController;

/**
 * The constructor's argument order picks the mode. (download, onFinish) gives 0, which shows the
 * error state. (onFinish, download) gives 1, which restarts the download.
 */
public final class DownloadRetryTask implements Runnable {
    public final TabController download;
    public final g1.f_2 onFinish;
    public final int mode;

    public DownloadRetryTask(TabController download, g1.f_2 onFinish) {
        mode = 0;
        this.download = download;
        this.onFinish = onFinish;
    }

    public DownloadRetryTask(g1.f_2 onFinish, TabController download) {
        mode = 1;
        this.onFinish = onFinish;
        this.download = download;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                TabController download = this.download;
                g1.f_2 onFinish = this.onFinish;
                g1.a_2.d(download, "this$0");
                g1.a_2.d(onFinish, "$cleanUp");

                // downloads.a holds the notification, and the same holder goes to both button
                // listeners below.
                g1.f_2 downloads = new g1.f_2<>();
                // Switches the notification to an error view with the bar pinned full (100 of
                // 100), the buttons shown and the restart label set.
                downloads.a = download.notification;
                ((DownloadState) downloads.a).cancelNotification(a.a_2.I);
                ((DownloadState) downloads.a).titleView.setText(download.activity.getString(R.string.downloading_error));
                ((DownloadState) downloads.a).showOnUiThread(((DownloadState) downloads.a).mimeType, download.file.getName(), null, download.activity);
                ((DownloadState) downloads.a).progressBar.setIndeterminate(false);
                ((DownloadState) downloads.a).progressBar.setMax(100);
                ((DownloadState) downloads.a).progressBar.setProgress(100);
                ((DownloadState) downloads.a).buttonsLayout.setVisibility(View.VISIBLE);
                ((DownloadState) downloads.a).restartButton.setText(download.activity.getString(R.string.restart));
                ((DownloadState) downloads.a).dismissButton.setOnClickListener(new ActionClickListener(1, downloads, onFinish));
                ((DownloadState) downloads.a).restartButton.setOnClickListener(new SwitchClickListener(downloads, download, onFinish));
                return;
            }
            default: {
                g1.f_2 onFinish = this.onFinish;
                TabController download = this.download;
                g1.a_2.d(onFinish, "$cleanUp");
                g1.a_2.d(download, "this$0");

                ((Runnable) onFinish.a).run();
                // The cleanup in onFinish.a runs first. Then a fresh controller is built from the
                // same context, file, url, activity and notification.
                TabController tabcontrol = new TabController(download.context, download.file, download.url, download.activity, download.notification);

                // Thread count is at least 1. A setting of 0 or below becomes 1.
                if ((tabcontrol.downloadThreads = BrowserSettings.getDownloadThreads()) < 1){
                    tabcontrol.downloadThreads = 1;
                }

                // The restarted download runs on its own new thread.
                new Thread(new HlsDownloadTask(tabcontrol, 0)).start();
                return;
            }
        }
    }
}
