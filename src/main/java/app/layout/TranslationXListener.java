package app.layout;

import android.animation.ValueAnimator;
import android.view.View;
import android.widget.LinearLayout;

public final class TranslationXListener implements ValueAnimator.AnimatorUpdateListener {
	public final View view;

	public TranslationXListener(LinearLayout v) {
		view = v;
	}

	/**
	 * The cast needs a float animator. An int animator throws ClassCastException here.
	 */
	public final void onAnimationUpdate(ValueAnimator it) {
		
		Object animated_value = it.getAnimatedValue();
		float x = (float) animated_value;
		
		view.setTranslationX(x);
	}
}
