/*
 * Removes a TouchTrackingLayout from one of the activity's containers, chosen by mode: mode 0
 * removes it from historyContainer, and any other mode removes it from surfaceContainer. As a
 * Runnable it can be posted to the UI thread, which is where view changes must happen.
 */
package app.tasks;

import br.marcelo.monumentbrowser.MainActivity;
import kotlin.jvm.internal.Intrinsics;

public final class RemoveSurfaceTask implements Runnable {

   public final int mode;
   public final MainActivity activity;
   public final TouchTrackingLayout surface;

   @Override
   public final void run() {
      switch(this.mode) {
      case 0:
         MainActivity owner = this.activity;
         TouchTrackingLayout surface = this.surface;
         Intrinsics.checkNotNullParameter(owner, "this$0");
         Intrinsics.checkNotNullParameter(surface, "$sectionName");
         owner.historyContainer.removeView(surface);
         return;
      default:
         owner = this.activity;
         surface = this.surface;
         Intrinsics.checkNotNullParameter(owner, "this$0");
         Intrinsics.checkNotNullParameter(surface, "$surface");
         owner.surfaceContainer.removeView(surface);
      }
   }

   public RemoveSurfaceTask(MainActivity mainActivity, TouchTrackingLayout surface, int mode) {
      this.mode = mode;
      this.activity = mainActivity;
      this.surface = surface;
   }
}
