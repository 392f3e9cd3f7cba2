/*
 * Refreshes the activity, then removes itself from Dimens.pendingActions so it is no longer
 * tracked as pending.
 */
package app.tasks;

import app.layout.Dimens;
import br.marcelo.monumentbrowser.MainActivity;

public final class RefreshTask implements Runnable {
   public final MainActivity activity;

   public RefreshTask(MainActivity mainActivity) {
      this.activity = mainActivity;
   }

   @Override
   public final void run() {
      activity.refresh();
      Dimens.pendingActions.remove(this);
   }
}
