package app.tasks;

import br.marcelo.monumentbrowser.MainActivity;
import g1.a_2;

public final class RemoveSurfaceTask implements Runnable {

   public final int mode;
   public final MainActivity activity;
   public final TouchTrackingLayout surface;

   @Override
   public final void run() {
      // Mode 0 detaches the view from historyContainer; any other mode detaches it from
      // surfaceContainer.
      switch(this.mode) {
      case 0:
         MainActivity owner = this.activity;
         TouchTrackingLayout surface = this.surface;
         int flags = MainActivity.defaultFlags;
         a_2.d(owner, "this$0");
         a_2.d(surface, "$sectionName");
         owner.historyContainer.removeView(surface);
         return;
      default:
         owner = this.activity;
         surface = this.surface;
         flags = MainActivity.defaultFlags;
         a_2.d(owner, "this$0");
         a_2.d(surface, "$surface");
         owner.surfaceContainer.removeView(surface);
      }
   }

   public RemoveSurfaceTask(MainActivity mainActivity, TouchTrackingLayout surface, int mode) {
      this.mode = mode;
      this.activity = mainActivity;
      this.surface = surface;
   }
}
