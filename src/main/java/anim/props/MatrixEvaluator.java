/*
 * Interpolates two Matrix values entry by entry over their nine values. It reuses scratch arrays
 * and a single result Matrix instead of allocating on each frame.
 */
package anim.props;

import android.animation.TypeEvaluator;
import android.graphics.Matrix;

public final class MatrixEvaluator implements TypeEvaluator {
	private final float[] startValues = new float[9];
	private final float[] endValues = new float[9];
	private final Matrix result = new Matrix();

	public Object evaluate(float fraction, Object start, Object end) {
		Matrix a = (Matrix)start;
		Matrix b = (Matrix)end;
		a.getValues(this.startValues);
		b.getValues(this.endValues);

		for(int i = 0; i < 9; ++i) {
			float diff = this.endValues[i] - this.startValues[i];
			// endValues is overwritten in place, which works because its entry is read just
			// before. The returned Matrix is shared, so the next call replaces it.
			this.endValues[i] = this.startValues[i] + fraction * diff;
		}

		this.result.setValues(this.endValues);
		return this.result;
	}
}
