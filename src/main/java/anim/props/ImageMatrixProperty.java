/*
 * Exposes an ImageView's image matrix as an animatable Property.
 */
package anim.props;

import android.graphics.Matrix;
import android.util.Property;
import android.widget.ImageView;

public final class ImageMatrixProperty extends Property {
	private final Matrix matrix = new Matrix();

	public ImageMatrixProperty() {
		super(Matrix.class, "imageMatrixProperty");
	}

	public Object get(Object object) {
		ImageView v = (ImageView)object;
		// The matrix is copied into one reused Matrix, so each get overwrites the value an earlier
		// get returned; a caller that needs to keep it must copy it.
		this.matrix.set(v.getImageMatrix());
		return this.matrix;
	}

	public void set(Object object, Object value) {
		((ImageView)object).setImageMatrix((Matrix)value);
	}
}
