/*
 * UI-thread Runnable that updates one download's status row, chosen by mode. Mode 0 makes its
 * progress bar determinate and mode 1 makes it indeterminate. Any other mode removes the row's
 * container from FileScanner's downloads container, hides it, and calls
 * Notifier.Companion.refresh.
 */
package app.tasks;

import android.view.View;
import android.view.ViewGroup;

import app.util.FileScanner;
import br.marcelo.monumentbrowser.DownloadState;
import br.marcelo.monumentbrowser.Notifier;
import kotlin.jvm.internal.Intrinsics;

public final class StatusUpdateTask implements Runnable {

   public final int mode;
   public final DownloadState status;

   @Override
   public final void run() {
      switch(this.mode) {
      case 0:
         DownloadState status = this.status;
         Intrinsics.checkNotNullParameter(status, "$status");
         status.progressBar.setIndeterminate(false);
         return;
      case 1:
         status = this.status;
         Intrinsics.checkNotNullParameter(status, "$status");
         status.progressBar.setIndeterminate(true);
         return;
      default:
         status = this.status;
         Intrinsics.checkNotNullParameter(status, "$status");
         ViewGroup container = FileScanner.instance.downloadsContainer;
         // With no downloads container, nothing is removed and the row is only hidden below.
         if (container != null) {
            container.removeView(status.container);
         }

         // The row is hidden as well as removed, so it stays invisible even when no container held
         // it.
         status.container.setVisibility(View.GONE);
         Notifier.Companion.refresh();
      }
   }

   public StatusUpdateTask(DownloadState state, int mode) {
      this.mode = mode;
      this.status = state;
   }
}
