/*
 * Runnable that invokes a stored Function0, passed in as a DownloadTask.ButtonSetup, on whatever
 * thread runs it. Mode 0 and every other mode invoke the callback in the same way.
 */
package app.tasks;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

public final class CallbackTask implements Runnable {

   public final int mode;
   public final Function0 callback;

   @Override
   public final void run() {
      Function0 callback;
      switch(this.mode) {
      case 0:
         callback = this.callback;
         Intrinsics.checkNotNullParameter(callback, "$tmp0");
         callback.invoke();
         return;
      default:
         callback = this.callback;
         Intrinsics.checkNotNullParameter(callback, "$tmp0");
         callback.invoke();
      }
   }

   public CallbackTask(DownloadTask.ButtonSetup setup, int mode) {
      this.mode = mode;
      this.callback = setup;
   }
}
