/*
 * IntValueListener that pads the activity's root layout, but only while adjustPadding is true.
 * Mode 0 sets the bottom padding to the reported value. Any other mode ignores the value and sets
 * a 42 dp top padding in low-RAM mode, or zero padding otherwise.
 */
package app.tasks;

import android.view.View;

import app.layout.Dimens;
import app.layout.IntValueListener;
import br.marcelo.monumentbrowser.BrowserSettings;
import br.marcelo.monumentbrowser.MainActivity;
import kotlin.jvm.internal.Intrinsics;

public final class PaddingUpdater implements IntValueListener {

   public final int mode;
   public final MainActivity activity;

   @Override
   public final void onUpdate(int padding) {
      switch(this.mode) {
      case 0:
         MainActivity owner = this.activity;
         Intrinsics.checkNotNullParameter(owner, "this$0");
         if (owner.adjustPadding) {
            owner = this.activity;

            View rootLayout = owner.rootLayout;
            Intrinsics.checkNotNull(rootLayout);
            // Left, top and right are reset to zero, so onUpdate(120) leaves only 120 px of
            // padding at the bottom.
            rootLayout.setPadding(0, 0, 0, padding);
         }

         return;
      default:
         owner = this.activity;
         Intrinsics.checkNotNullParameter(owner, "this$0");
         if (owner.adjustPadding) {
            View root;
            if (BrowserSettings.lowRamMode) {
               root = owner.rootLayout;
               Intrinsics.checkNotNull(root);
               // dpToPxInt converts 42 dp to pixels for the screen's density. Any bottom padding
               // set by mode 0 is cleared here.
               root.setPadding(0, Dimens.dpToPxInt(42), 0, 0);
            } else {
               root = owner.rootLayout;
               Intrinsics.checkNotNull(root);
               root.setPadding(0, 0, 0, 0);
            }
         }

      }
   }

   public PaddingUpdater(MainActivity activity, int mode) {
      this.mode = mode;
      this.activity = activity;
   }
}
