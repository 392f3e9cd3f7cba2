/*
 * Clears the downloads behind a FileListAdapter in two stages. Mode 0 runs each active download's
 * dismiss callback and then starts a new thread running mode 1. Mode 1 deletes every listed file
 * from the content resolver and from disk, resets the adapter's list to a single null entry, and
 * posts SwitchRunnable mode 2 back to the UI thread. The split keeps file deletion off the thread
 * that ran mode 0.
 */
package app.tasks;

import android.net.Uri;

import app.tasks.FileListAdapter.FileItemView;
import kotlin.jvm.internal.Intrinsics;
import br.marcelo.monumentbrowser.DownloadState;
import br.marcelo.monumentbrowser.DownloadUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

public final class ClearHistoryTask implements Runnable {
    /**
     * 0 dismisses the downloads and spawns the worker. Any other value deletes the files, on that
     * worker thread.
     */
    public final int mode;
    public final FileListAdapter owner;
    public final FileItemView row;

    public ClearHistoryTask(FileListAdapter fileListAdapter, FileItemView fileItemView, int i) {
        this.mode = i;
        this.owner = fileListAdapter;
        this.row = fileItemView;
    }

    @Override
    public final void run() {
        int i = this.mode;
        FileListAdapter fileListAdapter = this.owner;
        switch (i) {
            case 0:
                FileItemView fileItemView = this.row;
                Intrinsics.checkNotNullParameter(fileListAdapter, "this$0");
                Intrinsics.checkNotNullParameter(fileItemView, "this$1");
                ArrayList<DownloadState> arrayList = DownloadUtils.downloads;
                // When the global downloads list is null, no callbacks run, but the file-deletion
                // stage still starts.
                if (arrayList != null) {
                    try {
                        Iterator<DownloadState> it = arrayList.iterator();
                        while (it.hasNext()) {
                            DownloadState next = it.next();
                            try {
                                // An exception from one callback is swallowed so the others still
                                // run. The outer catch only covers failures of the iteration
                                // itself.
                                next.onDismissed.run();
                            } catch (Exception unused) {
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                new Thread(new ClearHistoryTask(fileListAdapter, fileItemView, 1)).start();
                return;
            default:
                FileItemView fileItemView2 = this.row;
                Intrinsics.checkNotNullParameter(fileListAdapter, "this$0");
                Intrinsics.checkNotNullParameter(fileItemView2, "this$1");
                // The adapter's file list must be non-null here; checkNotNull throws otherwise.
                ArrayList<File> arrayList2 = fileListAdapter.getFiles();
                Intrinsics.checkNotNull(arrayList2);
                Iterator<File> it2 = arrayList2.iterator();
                while (it2.hasNext()) {
                    File next2 = it2.next();
                    try {
                        // Removes any content-resolver row for the file, then deletes it from
                        // disk. Each step ignores its own failure, so one bad file never stops the
                        // loop.
                        fileItemView2.getContext().getContentResolver().delete(Uri.fromFile(next2), null, null);
                    } catch (Exception unused2) {
                    }
                    try {
                        Intrinsics.checkNotNull(next2);
                        next2.delete();
                    } catch (Exception unused3) {
                    }
                }
                fileListAdapter.getFiles().clear();
                // A single null placeholder is added after clearing, so the adapter ends up
                // holding one element rather than none.
                fileListAdapter.getFiles().add(null);
                // This runs on a worker thread, so the follow-up step is posted to the UI thread.
                fileItemView2.getXcontext().runOnUiThread(new SwitchRunnable(2, fileListAdapter));
                return;
        }
    }
}
