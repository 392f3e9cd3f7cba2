/*
 * Fades a side panel to transparent while sliding a layout to the activity's bottom-bar Y
 * position, both over 200 ms. When the slide ends, MultiActionRunnable with selector 9 runs on the
 * tab and panel.
 */
package app.tasks;

import android.view.ViewPropertyAnimator;
import android.widget.RelativeLayout;

import app.layout.Dimens;
import br.marcelo.monumentbrowser.BrowserTab;
import br.marcelo.monumentbrowser.MainActivity;

public final class FadeOutRunnable implements Runnable {
   public final MainActivity.SidePanel tabView;
   public final RelativeLayout layout;
   public final BrowserTab browser;

   public FadeOutRunnable(MainActivity.SidePanel tabView, RelativeLayout layout, BrowserTab browser) {
      this.tabView = tabView;
      this.layout = layout;
      this.browser = browser;
   }

   public final void run() {
      MainActivity.SidePanel dialog = this.tabView;
      ViewPropertyAnimator anim = dialog.animate().alpha(0.0F);
      long duration = 200;
      anim.setDuration(duration).start();

      MainActivity owner = this.browser.activity;
      float barY = owner.bottomBar;
      anim = this.layout.animate().y(barY);
      Runnable task = new MultiActionRunnable(9, this.browser, dialog);
      // The end action is attached only to the layout's slide, so the follow-up waits for the
      // slide rather than the fade.
      anim.withEndAction(task).setDuration(duration).start();

      Dimens.pendingActions.remove(this);
   }
}
