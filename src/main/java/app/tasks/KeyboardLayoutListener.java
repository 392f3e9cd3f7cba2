/*
 * Watches global layout changes to tell when the on-screen keyboard opens or closes. It compares
 * the content view's height with the visible window frame and notifies the listeners in
 * TabLists.primary with the keyboard height on open, and those in TabLists.secondary with 0 on
 * close.
 */
package app.tasks;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.layout.Dimens;
import app.layout.IntValueListener;

import br.marcelo.monumentbrowser.MainActivity;

public final class KeyboardLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
	public final MainActivity activity;
	public final Rect visibleRect;
	public final View contentView;
	public final int keyboardThreshold;
	/**
	 * Last state reported to the listeners; starts false.
	 */
	public boolean keyboardOpen;
	
	@Override
	public final void onGlobalLayout() {
		// While the activity is inactive, changes are ignored and keyboardOpen is left unchanged.
		if (!activity.active) {
			return;
		}
		contentView.getWindowVisibleDisplayFrame(this.visibleRect);
		// The keyboard height is the part of the view not in the visible frame; for example, 2000
		// measured minus a 1200-pixel frame gives 800.
		int keyboardHeight = contentView.getMeasuredHeight() - (this.visibleRect.bottom - this.visibleRect.top);
		boolean keyboard = keyboardHeight > this.keyboardThreshold;
		// Listeners fire only when the state flips, not on every layout pass.
		if (keyboard != this.keyboardOpen) {
			this.keyboardOpen = keyboard;
			if (keyboard) {
				for (IntValueListener listener : TabLists.primary) {
					listener.onUpdate(keyboardHeight);
				}
			}
			else {
				for (IntValueListener listener2 : TabLists.secondary) {
					listener2.onUpdate(0);
				}
			}
		}
	}
	
	public KeyboardLayoutListener(final MainActivity activity, final ConstraintLayout contentView) {
		this.activity = activity;
		this.contentView = (View)contentView;
		this.visibleRect = new Rect();
		this.keyboardOpen = false;
		// 100 dp converted to pixels; smaller gaps, such as system bars, do not count as a
		// keyboard.
		this.keyboardThreshold = (int)Dimens.dpToPx(100.0f);
	}
}
