/*
 * Exposes a Drawable's integer alpha (0 to 255) as an animatable Property. Reads and writes go
 * straight to the Drawable, so one shared stateless INSTANCE serves all callers.
 */
package anim.props;

import android.graphics.drawable.Drawable;
import android.util.Property;

public final class DrawableAlphaProperty extends Property {
	static public final DrawableAlphaProperty INSTANCE = new DrawableAlphaProperty();

	public DrawableAlphaProperty() {
		super(Integer.class, "drawableAlphaCompat");
	}

	public Object get(Object d) {
		return ((Drawable)d).getAlpha();
	}

	public void set(Object d, Object value) {
		((Drawable)d).setAlpha((Integer)value);
	}
}
