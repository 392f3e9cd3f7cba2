/*
 * Animates a tab's top padding from its current value down to zero through IntAnimator, setting
 * the padding on each step. When the animation finishes, it makes the tab's alternateAppBar
 * visible and ignores any exception from that last step.
 */
package app.tasks;

import android.view.View;

import app.layout.IntAnimator;
import app.layout.IntValueListener;
import br.marcelo.monumentbrowser.BrowserTab;

public final class RevealTabTask implements Runnable {

   public final BrowserTab tab;

   public RevealTabTask(BrowserTab parent) {
      this.tab = parent;
   }

   @Override
   public final void run() {
      IntValueListener updater = new IntValueListener() {
         @Override
         public final void onUpdate(int value) {
            RevealTabTask.this.tab.setPadding(0, value, 0, 0);
         }
      };
     IntAnimator.animateInt(this.tab.getPaddingTop(), 0, updater, new Runnable() {
         @Override
         public final void run() {
            try {
               RevealTabTask.this.tab.alternateAppBar.setVisibility(View.VISIBLE);
            } catch (Exception e) {
            }
         }
      });
   }
}
