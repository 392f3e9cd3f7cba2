/*
 * Animates an int from one value to another over 250 ms and passes each frame to callback through
 * IntUpdateListener. An end listener is attached only when onAnimationEnd is not null.
 */
package app.layout;

import android.animation.ValueAnimator;

public final class IntAnimator {

	public static void animateInt(int from, int to, IntValueListener callback, Runnable onAnimationEnd) {
		ValueAnimator animator = ValueAnimator.ofInt(new int[]{from, to});
		animator.addUpdateListener((new IntUpdateListener(callback)));
		if (onAnimationEnd != null) {
			animator.addListener((new AnimationEndListener(onAnimationEnd)));
		}

		animator.setDuration(250);
		animator.start();
	}
}
