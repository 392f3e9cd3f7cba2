/*
 * Holds shared interpolators that are built once in the static initializer: three cubic-Bezier
 * PathInterpolators, each given by its two control points, and a default DecelerateInterpolator,
 * all reused across animations.
 */
package anim.props;

import android.view.animation.DecelerateInterpolator;
import android.view.animation.PathInterpolator;

public final class AnimationConstants {
	static public final PathInterpolator fastOutSlowIn;
	static public final PathInterpolator fastOutLinearIn;
	static public final PathInterpolator linearOutSlowIn;
	static public final DecelerateInterpolator decelerate;

	static {
		fastOutSlowIn = new PathInterpolator(0.4f, 0f, 0.2f, 1f);
		fastOutLinearIn = new PathInterpolator(0.4f, 0f, 1f, 1f);
		linearOutSlowIn = new PathInterpolator(0f, 0f, 0.2f, 1f);
		decelerate = new DecelerateInterpolator();
	}
}
