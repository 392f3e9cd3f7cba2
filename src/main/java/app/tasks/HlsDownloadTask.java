/*
 * Drives an HLS download in three modes. Mode 0 runs off the UI thread. It creates a timestamped
 * artifacts folder, records the URL, target path and referrer there, parses the playlist, and
 * prepares one numbered part file, one thread and one PartState per entry. It then starts a
 * TaskRunnable thread and a DispatchRunnable thread and polls until the dispatcher's state is
 * done. If no part failed, the parts are appended in playlist order into the target file, the
 * artifacts folder is deleted, and mode 1 is posted to the UI thread; on any error a retry task is
 * posted instead. Mode 1 marks the download complete and triggers a media scan; other modes remove
 * the download's view.
 */
package app.tasks;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;

import app.util.FileScanner;
import kotlin.jvm.internal.Ref;
import kotlin.jvm.internal.Intrinsics;

import br.marcelo.monumentbrowser.BrowserSettings;
import br.marcelo.monumentbrowser.DownloadState;
import br.marcelo.monumentbrowser.DownloadUtils;
import br.marcelo.monumentbrowser.Notifier;
import br.marcelo.monumentbrowser.Notifier.HlsDownload;
import br.marcelo.monumentbrowser.MainActivity.PartState;
import br.marcelo.monumentbrowser.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;

public final class HlsDownloadTask implements Runnable {
    /**
     * 0 is the background download, 1 is completion on the UI thread, and any other value hides
     * the download's container view.
     */
    public final int mode;
    public final HlsDownload task;

    public HlsDownloadTask(HlsDownload tabController, int i) {
        this.mode = i;
        this.task = tabController;
    }

    @Override
    public final void run() {
        int i = this.mode;
        HlsDownload tabController = this.task;
        switch (i) {
            case 0:
                Intrinsics.checkNotNullParameter(tabController, "this$0");
                tabController.download.paused = false;
                // Receives the DeleteFolderTask once the artifacts folder exists. The retry task
                // is given this same holder.
                Ref.ObjectRef contentHolder = new Ref.ObjectRef();
                // Stays null until setup reaches the retry task, so an exception before that point
                // posts no retry.
                DownloadRetryTask contentHolder2 = null;
                try {
                    // The base folder is the custom save location when that setting is on,
                    // otherwise Download on external storage. The Orion subfolder is created if it
                    // is absent.
                    File file = BrowserSettings.isSaveDownloadsOnCustom() ? new File(BrowserSettings.getSaveDownloadsOnCustomValue(), "/Orion/") : new File(Environment.getExternalStorageDirectory(), "/Download/Orion/");
                    if (!file.exists()) {
                        file.mkdirs();
                    }
                    Ref.ObjectRef contentHolder3 = new Ref.ObjectRef();
                    // A millisecond timestamp makes the folder name differ from one start to the
                    // next.
                    contentHolder3.element = new File(file, "HLS_artifacts_" + new Date().getTime());
                    ((File) contentHolder3.element).mkdirs();
                    // The metadata files are best effort: any write failure is ignored and the
                    // download continues.
                    try {
                        File file2 = new File((File) contentHolder3.element, "URL");
                        File file3 = new File((File) contentHolder3.element, "Path");
                        File file4 = new File((File) contentHolder3.element, "Referrer");
                        FileUtils.writeFile(file2, tabController.url);
                        FileUtils.writeFile(file3, tabController.file.getPath());
                        String str = tabController.referrer;
                        // With no referrer, one is derived from the URL: the query is cut off and
                        // everything up to and including the last slash is kept, so
                        // a/b/list.m3u8?t=1 gives a/b/.
                        if (str == null) {
                            String str2 = tabController.url;
                            Intrinsics.checkNotNullParameter(str2, "url");
                            if (str2.contains("?")) {
                                str2 = str2.substring(0, str2.indexOf("?"));
                                Intrinsics.checkNotNullExpressionValue(str2, "this as java.lang.String…ing(startIndex, endIndex)");
                            }
                            str = str2.substring(0, str2.lastIndexOf("/") + 1);
                            Intrinsics.checkNotNullExpressionValue(str, "this as java.lang.String…ing(startIndex, endIndex)");
                        }
                        FileUtils.writeFile(file4, str);
                    } catch (Exception unused) {
                    }
                    contentHolder.element = new DeleteFolderTask(contentHolder3);
                    contentHolder2 = new DownloadRetryTask(tabController, contentHolder);
                    // Three lists indexed by playlist entry: the part files, the per-part threads,
                    // and the per-part states.
                    ArrayList arrayList = new ArrayList();
                    ArrayList arrayList2 = new ArrayList();
                    ArrayList arrayList3 = new ArrayList();
                    HlsDownload.PlaylistParser playlistParser = new HlsDownload.PlaylistParser();
                    Uri parse = Uri.parse(tabController.url);
                    Intrinsics.checkNotNullExpressionValue(parse, "parse(URL)");
                    ArrayList parse2 = playlistParser.parse(parse, tabController.referrer);
                    int size = parse2.size();
                    for (int i2 = 0; i2 < size; i2++) {
                        Object obj = parse2.get(i2);
                        Intrinsics.checkNotNullExpressionValue(obj, "playlist[i]");
                        HlsDownload.HlsSource playlistEntry = (HlsDownload.HlsSource) obj;
                        String str3 = playlistEntry.url;
                        // Fixed-width part names, so index 7 becomes 00007.
                        String format = String.format("%05d", Arrays.copyOf(new Object[]{Integer.valueOf(i2)}, 1));
                        Intrinsics.checkNotNullExpressionValue(format, "format(format, *args)");
                        PartState threadState = new PartState();
                        Ref.ObjectRef contentHolder4 = new Ref.ObjectRef();
                        File uniqueFile = FileUtils.uniqueFile(new File((File) contentHolder3.element, format));
                        contentHolder4.element = uniqueFile;
                        // Each part file is created empty here, so every entry has a file on disk
                        // before any thread is built.
                        uniqueFile.createNewFile();
                        arrayList.add(contentHolder4.element);
                        // The threads are only created in this loop, not started. The list is
                        // handed to TaskRunnable below.
                        arrayList2.add(new Thread(new ActionTask(threadState, contentHolder4, str3, playlistEntry, tabController)));
                        arrayList3.add(threadState);
                    }
                    Ref.IntRef intCounter = new Ref.IntRef();
                    Ref.IntRef intCounter2 = new Ref.IntRef();
                    // The thread limit is passed to TaskRunnable together with two fresh counters.
                    int i3 = tabController.threadCount;
                    PartState threadState2 = new PartState();
                    Thread thread = new Thread(new TaskRunnable(arrayList2, intCounter, intCounter2, i3, tabController, arrayList3));
                    Thread thread2 = new Thread(new DispatchRunnable(threadState2, tabController, arrayList3, arrayList2, 1));
                    thread.start();
                    thread2.start();
                    // Blocks this background thread, checking once a second, until the
                    // DispatchRunnable's state reports done.
                    while (!threadState2.done) {
                        Thread.sleep(1000);
                    }
                    // The download counts as failed if its own flag is set or if any single part's
                    // flag is set. The scan stops at the first failed part.
                    boolean failed = tabController.download.failed;
                    Iterator it = arrayList3.iterator();
                    while (true) {
                        if (!it.hasNext()) {
                            break;
                        }
                        if (((PartState) it.next()).failed) {
                            failed = true;
                            break;
                        }
                    }
                    if (!failed) {
                        DownloadState downloadState = tabController.download;
                        long j = tabController.byteCount;
                        // Reports full progress (byteCount of byteCount) with the saving label
                        // while the parts are merged.
                        downloadState.updateProgress(j, j, DownloadUtils.formatSize(tabController.byteCount) + " - " + downloadState.savingLabel, true, tabController.activity);
                        Iterator it2 = arrayList.iterator();
                        while (it2.hasNext()) {
                            // Parts are appended in list order, so the target file is the segments
                            // concatenated in playlist order.
                            FileUtils.appendFile((File) it2.next(), tabController.file);
                        }
                        DownloadState downloadState2 = tabController.download;
                        long j2 = tabController.byteCount;
                        downloadState2.updateProgress(j2, j2, DownloadUtils.formatSize(tabController.byteCount) + " - " + downloadState2.completedLabel, true, tabController.activity);
                        DownloadState downloadState3 = tabController.download;
                        downloadState3.showOnUiThread(downloadState3.completedLabel, tabController.file.getName(), tabController.file, tabController.activity);
                        ((Runnable) contentHolder.element).run();
                        tabController.activity.runOnUiThread(new HlsDownloadTask(tabController, 1));
                        Notifier.finish();
                        return;
                    } else {
                        // A failed part becomes an exception, so every failure goes through the
                        // single catch below.
                        throw new Exception("skip operation contained errors");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // The retry is posted to the UI thread only if setup got far enough to create
                    // it.
                    if (contentHolder2 != null) {
                        tabController.activity.runOnUiThread(contentHolder2);
                    }
                    // Notifier.finish is called on both the success path and the failure path.
                    Notifier.finish();
                    return;
                }
            case 1:
                Intrinsics.checkNotNullParameter(tabController, "this$0");
                DownloadState downloadState4 = tabController.download;
                ArrayList<DownloadState> arrayList4 = DownloadUtils.downloads;
                Intrinsics.checkNotNull(arrayList4);
                // Removes this entry from the global downloads list, which must be non-null here.
                arrayList4.remove(downloadState4);
                downloadState4.statusView.setText(tabController.activity.getString(R.string.downloading_complete));
                // Switches the bar to determinate mode, filled at 100 of 100.
                downloadState4.progressBar.setIndeterminate(false);
                downloadState4.progressBar.setMax(100);
                downloadState4.progressBar.setProgress(100);
                downloadState4.completed = true;
                downloadState4.showOnUiThread(tabController.activity.getString(R.string.downloading_complete), tabController.file.getName(), tabController.file, tabController.activity);
                downloadState4.onDismissed.run();
                File file5 = tabController.file;
                Context context = tabController.activity;
                Intrinsics.checkNotNullParameter(file5, "file");
                Intrinsics.checkNotNullParameter(context, "context");
                try {
                    Uri fromFile = Uri.fromFile(file5);
                    // Sends the media scanner broadcast so the saved file gets indexed. A failure
                    // is printed and otherwise ignored.
                    Intent intent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
                    intent.setData(fromFile);
                    context.sendBroadcast(intent);
                    return;
                } catch (Exception e2) {
                    e2.printStackTrace();
                    return;
                }
            default:
                Intrinsics.checkNotNullParameter(tabController, "this$0");
                // When the overlay layout is null, only the visibility change below applies.
                ViewGroup viewGroup = FileScanner.instance.overlayLayout;
                if (viewGroup != null) {
                    viewGroup.removeView(tabController.download.container);
                }
                tabController.download.container.setVisibility(View.GONE);
                return;
        }
    }
}
