/*
 * Passes each frame of an int animator, such as the one IntAnimator builds, to an IntValueListener
 * as a plain int.
 */
package app.layout;

import android.animation.ValueAnimator;

 public final class IntUpdateListener implements ValueAnimator.AnimatorUpdateListener {
 	public final IntValueListener callback;

 	public IntUpdateListener(IntValueListener v) {
 		callback = v;
 	}

 	public final void onAnimationUpdate(ValueAnimator it) {
 		
 		int value = (int) it.getAnimatedValue();
 		
 		callback.onUpdate(value);
 	}
}
