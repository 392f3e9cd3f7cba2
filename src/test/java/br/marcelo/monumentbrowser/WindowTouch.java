package br.marcelo.monumentbrowser;

import android.app.Activity;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.util.concurrent.TimeUnit;

import org.robolectric.shadows.ShadowLooper;

/** Real taps, as a user's finger makes them: dispatched to the window, so whatever lies on top gets them. */
final class WindowTouch {
	/** Scrolls the view on screen, then a finger down and up at its centre, dispatched to the activity's decor view. */
	static void tap(Activity activity, View view) {
		view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
		ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
		Rect shown = new Rect();
		view.getGlobalVisibleRect(shown);
		float x = shown.exactCenterX();
		float y = shown.exactCenterY();
		View decor = activity.getWindow().getDecorView();
		long t = SystemClock.uptimeMillis();
		decor.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		decor.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
	}
}
