/*
 * Sets a download entry's title view to the current value of a shared mutable reference. The value
 * is read when run executes, not when the task was built. Both kinds do the same thing.
 */
package app.tasks;

import br.marcelo.monumentbrowser.DownloadState;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

public final class StatusTextUpdater implements Runnable {
    public final Ref.ObjectRef fileName;
    public final DownloadState status;
    public final int kind;

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                DownloadState status = this.status;
                Ref.ObjectRef fileName = this.fileName;
                Intrinsics.checkNotNullParameter(status, "$status");
                Intrinsics.checkNotNullParameter(fileName, "$fileName");
                // A change to fileName.element made after construction but before this runs is
                // what appears. The cast throws if element is not a CharSequence.
                status.titleView.setText((CharSequence) fileName.element);
                return;
            }
            default:
                DownloadState status = this.status;
                Ref.ObjectRef fileName = this.fileName;
                Intrinsics.checkNotNullParameter(status, "$status");
                Intrinsics.checkNotNullParameter(fileName, "$fileName");
                status.titleView.setText((CharSequence) fileName.element);
        }
    }

    public StatusTextUpdater(DownloadState status, Ref.ObjectRef fileName, int kind) {
        this.kind = kind;
        this.status = status;
        this.fileName = fileName;
    }
}
