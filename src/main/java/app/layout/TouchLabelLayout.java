/*
 * Vertical, padded container with a pressed-state background that records where the last press
 * began in touchX and touchY. One constructor also adds a themed label holding trailing text,
 * colored with slot 2 of the current theme's status colors. The other two constructors differ only
 * in the background drawable they use.
 */
package app.layout;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import br.marcelo.monumentbrowser.MainActivity;
import br.marcelo.monumentbrowser.R;

import app.tasks.StatusBarTheme;

public final class TouchLabelLayout extends LinearLayout {

	public float touchX = 0, touchY = 0;
	public StyledTextView label;
	
	public TouchLabelLayout(MainActivity context, String trailingText) {
		super(context);
		
		label = new StyledTextView(getContext(), StatusBarTheme.statusColors[StatusBarTheme.themeIndex][2]);
		label.setText(trailingText);
		
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// The right margin keeps the trailing label off the edge by Dimens.padding.
		params.setMargins(0, 0, Dimens.padding, 0);
		label.setLayoutParams(params);
		
		addView(label);

		
		setOrientation(LinearLayout.VERTICAL);
		setPadding(Dimens.verticalPadding, Dimens.verticalPadding, Dimens.verticalPadding, Dimens.verticalPadding);
		setBackgroundResource(R.drawable.pressed_effect_cyan);
	}

	public TouchLabelLayout(Context context) {
		super(context);
		setOrientation(LinearLayout.VERTICAL);
		setPadding(Dimens.padding, Dimens.verticalPadding, Dimens.padding, Dimens.verticalPadding);
		setBackgroundResource(R.drawable.pressed_effect);
	}
	
	public TouchLabelLayout(Context context, int tint) {
		super(context);
		setOrientation(LinearLayout.VERTICAL);
		setPadding(Dimens.padding, Dimens.verticalPadding, Dimens.padding, Dimens.verticalPadding);
		setBackgroundResource(R.drawable.pressed_effect_cyan);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		
		// Calls super first so click handling and the pressed background still work.
		super.onTouchEvent(ev);
		
		int action = ev.getActionMasked();
		// Only ACTION_DOWN updates the coordinates, so they keep the press point for the rest of
		// the gesture and after it ends.
		if(action == MotionEvent.ACTION_DOWN) {
			touchX = ev.getX();
			touchY = ev.getY();
		}
		
		// Returning true claims the whole gesture, so the move and up events also reach this view.
		return true;
	}

}
