/*
 * Callback pair for a touch press and its release, each given the MotionEvent.
 */
package app.layout;

import android.view.MotionEvent;

public interface TouchCallback {
	
	public void onTouchDown(MotionEvent e);
	
	public void onTouchUp(MotionEvent e);
}
