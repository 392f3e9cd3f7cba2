package app.tasks;

import br.marcelo.monumentbrowser.DownloadState;
import g1.Intrinsics;
import g1.f_2;

/**
 * Shows a download's file name. Both kinds do the same thing.
 */
public final class StatusTextUpdater implements Runnable {
    public final f_2 fileName;
    public final DownloadState status;
    public final int kind;

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                DownloadState status = this.status;
                f_2 fileName = this.fileName;
                Intrinsics.d(status, "$status");
                Intrinsics.d(fileName, "$fileName");
                // fileName.a is read when this runs, not at construction, so a value set in
                // between is the one shown. It touches a view, so it belongs on that view's
                // thread.
                status.fileNameView.setText((CharSequence) fileName.a);
                return;
            }
            default:
                DownloadState status = this.status;
                f_2 fileName = this.fileName;
                Intrinsics.d(status, "$status");
                Intrinsics.d(fileName, "$fileName");
                status.fileNameView.setText((CharSequence) fileName.a);
        }
    }

    public StatusTextUpdater(DownloadState status, f_2 fileName, int kind) {
        this.kind = kind;
        this.status = status;
        this.fileName = fileName;
    }
}
