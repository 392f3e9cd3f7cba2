/*
 * Slides a view sideways: on each animation frame it reads the animator's current value, which
 * must be a Float, and sets it as translationX.
 */
package app.layout;

import android.animation.ValueAnimator;
import android.view.View;
import android.widget.LinearLayout;

public final class TranslationXListener implements ValueAnimator.AnimatorUpdateListener {
	public final View view;

	public TranslationXListener(LinearLayout v) {
		view = v;
	}

	public final void onAnimationUpdate(ValueAnimator it) {
		
		float x = (float) it.getAnimatedValue();
		
		view.setTranslationX(x);
	}
}
