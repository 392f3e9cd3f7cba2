/*
 * Runnable that acts on a MainActivity.SwipeView according to a mode fixed at construction: mode 0
 * clears the view's disposed flag, and any other mode runs the Runnable returned by the view's
 * getAction().
 */
package app.tasks;

import br.marcelo.monumentbrowser.MainActivity;
import kotlin.jvm.internal.Intrinsics;

public final class ActionRunTask implements Runnable {

   public final int mode;
   public final MainActivity.SwipeView action;

   @Override
   public final void run() {
      switch(this.mode) {
      case 0:
         MainActivity.SwipeView view = this.action;
         Intrinsics.checkNotNullParameter(view, "this$0");
         view.setDisposed(false);
         return;
      default:
         view = this.action;
         Intrinsics.checkNotNullParameter(view, "this$0");
         view.getAction().run();
      }
   }

   public ActionRunTask(MainActivity.SwipeView handler, int mode) {
      this.mode = mode;
      this.action = handler;
   }
}
