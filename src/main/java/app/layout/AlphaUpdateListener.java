/*
 * Fades a view: on each animation frame it reads the animator's current value, which must be a
 * Float, and sets it as the view's alpha.
 */
package app.layout;

import android.animation.ValueAnimator;
import android.view.View;
import android.widget.LinearLayout;

public final class AlphaUpdateListener implements ValueAnimator.AnimatorUpdateListener {
	public final View view;

	public AlphaUpdateListener(LinearLayout v) {
		view = v;
	}

	public final void onAnimationUpdate(ValueAnimator it) {
		
		float alpha = (float) it.getAnimatedValue();
		
		view.setAlpha(alpha);
	}
}
