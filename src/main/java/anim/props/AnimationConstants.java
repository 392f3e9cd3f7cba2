package anim.props;

import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import anim.interpolators.FastOutLinearInCurve;
import anim.interpolators.FastOutSlowInCurve;
import anim.interpolators.LinearOutSlowInCurve;

/**
 * Shared interpolator instances, created once when the class loads, for callers to reuse instead
 * of allocating their own.
 */
public final class AnimationConstants {
	static public final FastOutSlowInCurve fastOutSlowIn;
	static public final FastOutLinearInCurve fastOutLinearIn;
	static public final LinearOutSlowInCurve linearOutSlowIn;
	static public final DecelerateInterpolator decelerate;

	static {
		new LinearInterpolator();
		fastOutSlowIn = new FastOutSlowInCurve();
		fastOutLinearIn = new FastOutLinearInCurve();
		linearOutSlowIn = new LinearOutSlowInCurve();
		decelerate = new DecelerateInterpolator();
	}
}
