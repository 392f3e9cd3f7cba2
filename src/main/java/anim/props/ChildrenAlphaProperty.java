/*
 * Animates a Float alpha on every child of a ViewGroup at once. The last value set is remembered
 * in a view tag because the group has no field of its own for it.
 */
package anim.props;

import android.util.Property;
import android.view.ViewGroup;

import com.google.android.material.R;

public final class ChildrenAlphaProperty extends Property {
	static public final ChildrenAlphaProperty INSTANCE = new ChildrenAlphaProperty();

	public ChildrenAlphaProperty() { super(Float.class, "childrenAlpha"); }

	public final Object get(Object object) {
		Float alpha = (Float)((ViewGroup)object).getTag(R.id.mtrl_internal_children_alpha_tag);
		// Before any set call the tag is absent, so reads report fully opaque 1.0.
		return alpha != null ? alpha : 1.0F;
	}

	public final void set(Object object, Object value) {
		ViewGroup group = (ViewGroup)object;
		float alpha = (Float)value;
		group.setTag(R.id.mtrl_internal_children_alpha_tag, alpha);

		for(int i = 0; i < group.getChildCount(); ++i) {
			group.getChildAt(i).setAlpha(alpha);
		}
	}
}
