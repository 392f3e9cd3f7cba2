/*
 * Two runnables over one HlsDownload. Mode 0 turns its notification into an error state with a
 * restart button. Mode 1 runs the cleanup held in onFinish and starts a new HlsDownloadTask on a
 * fresh controller. The constructor that is called picks the mode, since both take the same two
 * types in swapped order.
 */
package app.tasks;

import android.view.View;

import br.marcelo.monumentbrowser.BrowserSettings;
import br.marcelo.monumentbrowser.DownloadState;
import br.marcelo.monumentbrowser.R;
import br.marcelo.monumentbrowser.Notifier.HlsDownload;

import app.util.FileScanner;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

public final class DownloadRetryTask implements Runnable {
    public final HlsDownload download;
    public final Ref.ObjectRef onFinish;
    /**
     * Set only by the constructors: 0 when the download argument comes first, 1 when onFinish
     * comes first.
     */
    public final int mode;

    public DownloadRetryTask(HlsDownload download, Ref.ObjectRef onFinish) {
        mode = 0;
        this.download = download;
        this.onFinish = onFinish;
    }

    public DownloadRetryTask(Ref.ObjectRef onFinish, HlsDownload download) {
        mode = 1;
        this.onFinish = onFinish;
        this.download = download;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                HlsDownload download = this.download;
                Ref.ObjectRef onFinish = this.onFinish;
                Intrinsics.checkNotNullParameter(download, "this$0");
                Intrinsics.checkNotNullParameter(onFinish, "$cleanUp");

                // downloads.element holds the notification, and the same holder goes to both
                // button listeners below.
                Ref.ObjectRef downloads = new Ref.ObjectRef<>();
                // The error display cancels the notification, sets the error title and file name,
                // and fills the progress bar to 100 of 100. It then shows the buttons with the
                // primary one relabelled to restart. Both click listeners also receive onFinish,
                // so either button can reach the same cleanup.
                downloads.element = download.download;
                ((DownloadState) downloads.element).cancelNotification(FileScanner.instance);
                ((DownloadState) downloads.element).titleView.setText(download.activity.getString(R.string.downloading_error));
                ((DownloadState) downloads.element).showOnUiThread(((DownloadState) downloads.element).errorLabel, download.file.getName(), null, download.activity);
                ((DownloadState) downloads.element).progressBar.setIndeterminate(false);
                ((DownloadState) downloads.element).progressBar.setMax(100);
                ((DownloadState) downloads.element).progressBar.setProgress(100);
                ((DownloadState) downloads.element).buttonsLayout.setVisibility(View.VISIBLE);
                ((DownloadState) downloads.element).primaryRow.setText(download.activity.getString(R.string.restart));
                ((DownloadState) downloads.element).secondaryRow.setOnClickListener(new ActionClickListener(1, downloads, onFinish));
                ((DownloadState) downloads.element).primaryRow.setOnClickListener(new SwitchClickListener(downloads, download, onFinish));
                return;
            }
            default: {
                Ref.ObjectRef onFinish = this.onFinish;
                HlsDownload download = this.download;
                Intrinsics.checkNotNullParameter(onFinish, "$cleanUp");
                Intrinsics.checkNotNullParameter(download, "this$0");

                ((Runnable) onFinish.element).run();
                // The cleanup in onFinish.element runs first. Then a fresh controller is built from
                // the same context, file, url, activity and notification.
                HlsDownload tabcontrol = new HlsDownload(download.context, download.file, download.url, download.activity, download.download);

                // The thread count comes from settings and is raised to 1 when lower, so a zero or
                // negative setting still gives one worker; e.g. -2 becomes 1.
                if ((tabcontrol.threadCount = BrowserSettings.getDownloadThreads()) < 1){
                    tabcontrol.threadCount = 1;
                }

                // The restarted download runs on a new thread, so run returns without waiting for
                // it.
                new Thread(new HlsDownloadTask(tabcontrol, 0)).start();
                return;
            }
        }
    }
}
