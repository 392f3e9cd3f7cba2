/*
 * Blends two packed ARGB colors for animation by unpacking each channel, mixing red, green and
 * blue in gamma-linearized space and repacking the result. It keeps no state, so one shared
 * INSTANCE serves every caller.
 */
package anim.props;

import android.animation.TypeEvaluator;

public final class ArgbEvaluator implements TypeEvaluator {
	static public final ArgbEvaluator INSTANCE = new ArgbEvaluator();

	@Override
	public Object evaluate(float fraction, Object s, Object e) {
		// Both endpoints must be boxed Integers, or the casts throw ClassCastException.
		int startInt = (Integer) s;

		// color channels are converted to linear space (gamma 2.2) before blending
		float startA = ((startInt >> 24) & 255) / 255f;
		float startR = (float)Math.pow(((startInt >> 16) & 255) / 255f, 2.2);
		float startG = (float)Math.pow(((startInt >>  8) & 255) / 255f, 2.2);
		float startB = (float)Math.pow(((startInt      ) & 255) / 255f, 2.2);

		int endInt = (Integer) e;
		float endA = ((endInt >> 24) & 255) / 255f;
		float endR = (float)Math.pow(((endInt >> 16) & 255) / 255f, 2.2);
		float endG = (float)Math.pow(((endInt >>  8) & 255) / 255f, 2.2);
		float endB = (float)Math.pow(((endInt      ) & 255) / 255f, 2.2);

		// Linearly interpolate between the start and end values
		float a = startA + (fraction * (endA - startA));
		float r = startR + (fraction * (endR - startR));
		float g = startG + (fraction * (endG - startG));
		float b = startB + (fraction * (endB - startB));

		a = a * 255f;
		// Alpha is blended as stored, while red, green and blue are re-encoded with exponent
		// 1/2.2. For black to white at fraction 0.5, red is 0.5 in linear space, and 0.5^(1/2.2) ≈
		// 0.730 times 255 rounds to 186, not 128.
		r = (float)Math.pow(r, 1 / 2.2) * 255f;
		g = (float)Math.pow(g, 1 / 2.2) * 255f;
		b = (float)Math.pow(b, 1 / 2.2) * 255f;

		return Math.round(a) << 24
						| Math.round(r) << 16
						| Math.round(g) << 8
						| Math.round(b);
	}
}
