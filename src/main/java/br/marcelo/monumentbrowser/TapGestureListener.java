/*
 * Runs the swipe view's click action on a single tap.
 */
package br.marcelo.monumentbrowser;

import android.view.MotionEvent;


public final class TapGestureListener extends MainActivity.GestureListenerBase {
   public static final int defaultFlags = 0;
   public final MainActivity.SwipeView owner;
   public final int position;

   public TapGestureListener(MainActivity.SwipeView owner, int position) {
      this.owner = owner;
      this.position = position;
   }

   /**
    * GestureDetector reports the later tap only when onDown returns true.
    */
   @Override
   public final boolean onDown(MotionEvent e) {
      return true;
   }

   @Override
   public final boolean onSingleTapUp(MotionEvent e) {
      this.owner.getOnclick().run();
      return false;
   }

   public static final class ConfigHolder {
      public static final int[] flags;

      static {
         int[] values = new int[4];
         values[3] = 1;
         flags = values;
      }
   }
}
