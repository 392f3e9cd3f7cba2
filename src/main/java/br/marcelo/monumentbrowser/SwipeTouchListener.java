/*
 * Drives a swipe-to-dismiss view. While the finger moves, the view follows it to the right only
 * and fades. When the finger lifts, the view either fires its action or animates back into place.
 */
package br.marcelo.monumentbrowser;

import android.view.MotionEvent;
import android.view.ViewPropertyAnimator;

import app.layout.TouchCallback;
import app.tasks.ActionRunTask;

public final class SwipeTouchListener implements TouchCallback {
   public final MainActivity.SwipeView view;

   public SwipeTouchListener(MainActivity.SwipeView view) {
      this.view = view;
   }

   @Override
   public final void onTouchDown(MotionEvent event) {
      float rawY = event.getRawY();
      float rawX = event.getRawX();
      // Only down, up and move are handled. Other actions, such as cancel, leave the view where it
      // is.
      switch(event.getActionMasked()) {
      case MotionEvent.ACTION_DOWN:
         this.view.setLastY(rawY);
         this.view.setLastX(rawX);
         break;
      case MotionEvent.ACTION_UP:
         // Past either trigger distance, the action runs once, guarded by the disposed flag.
         // Within both distances, the view springs back over 200 ms unless a fling already handled
         // it.
         if (!(this.view.getTranslationX() < this.view.getNegativeDifferenceToTrigger()) && !(this.view.getTranslationX() > this.view.getPositiveDifferenceToTrigger())) {
            this.view.setDisposed(true);
            if (!this.view.getWasfling()) {
               ViewPropertyAnimator animator = this.view.animate().translationX(0.0F).alpha(1.0F);
               MainActivity.SwipeView swipeView = this.view;
               ViewPropertyAnimator endAnimator = animator.withEndAction(new ActionRunTask(swipeView, 0));
               endAnimator.setDuration(200).start();
            }
         } else if (!this.view.getDisposed()) {
            this.view.setDisposed(true);
            this.view.getAction().run();
         }
         break;
      case MotionEvent.ACTION_MOVE:
         this.view.setDeltaY(rawY - this.view.getLastY());
         this.view.setDeltaX(rawX - this.view.getLastX());
         this.view.setLastY(rawY);
         this.view.setLastX(rawX);
         float translationX = this.view.getTranslationX();
         float newTranslation = this.view.getDeltaX() + translationX;
         if (newTranslation > 0.0F) {
            // Alpha is the trigger distance divided by the offset, so the view only starts to fade
            // once the offset passes the trigger. Example: a trigger of 200 and an offset of 400
            // give alpha 0.5.
            this.view.setAlpha(this.view.getPositiveDifferenceToTrigger() / newTranslation);
            this.view.setTranslationX(newTranslation);
         } else if (newTranslation <= 0.0F) {
            this.view.setAlpha(1.0F);
            this.view.setTranslationX(0.0F);
         }
         break;
      }

   }

   @Override
   public final void onTouchUp(MotionEvent event) {
   }
}
