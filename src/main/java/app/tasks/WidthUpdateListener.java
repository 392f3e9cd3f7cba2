/*
 * Animation listener that copies each animated integer into the tab view's layout width and
 * requests a layout, so the tab resizes frame by frame.
 */
package app.tasks;

import android.animation.ValueAnimator;
import android.view.ViewGroup.LayoutParams;

import br.marcelo.monumentbrowser.TabView;

public final class WidthUpdateListener implements ValueAnimator.AnimatorUpdateListener {
	public final TabView target;

	public WidthUpdateListener(TabView $tab) {
		this.target = $tab;
	}

	@Override
	public final void onAnimationUpdate(ValueAnimator anim) {
		// The animated value must be an Integer, as an int animator gives. A float animator would
		// fail this cast.
		int wval = (Integer) anim.getAnimatedValue();
		TabView tabView = this.target;
		LayoutParams params = tabView.getLayoutParams();
		params.width = wval;
		tabView.requestLayout();
	}
}
