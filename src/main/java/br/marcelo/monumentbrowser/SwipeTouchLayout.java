/*
 * Turns raw touches into tab gestures for a swipe panel. Each event is stored in lastEvent and
 * then fed to a GestureDetector. Its listener sends vertical movement to the panel's onTouchDown
 * and horizontal movement to the strip's dispatchDrag. A fling that is not mostly horizontal
 * slides the tab away and closes it. The listener and onTouchEvent share the scrolling and
 * consumed flags. When neither is set, the event goes to both the panel and the strip. consumed is
 * cleared after every event.
 */
package br.marcelo.monumentbrowser;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

public final class SwipeTouchLayout extends LinearLayout {
    public GestureDetector detector;
    public BrowserTab.SwipeDismissListener panel;
    public MotionEvent lastEvent;
    public boolean consumed = false;

    /**
     * wasVertical and wasHorizontal lock the direction at the first scroll of a gesture, e.g. dx 3
     * and dy 10 locks it vertical. Later scrolls go to the same target until onDown clears both
     * flags and scrolling.
     */
    private final class GestureListener extends GestureDetector.SimpleOnGestureListener {
        public boolean wasVertical = false;
        public boolean wasHorizontal = false;

        @Override
        public boolean onDown(MotionEvent e) {
            scrolling = false;
            wasHorizontal = false;
            wasVertical = false;
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2,
                                float dx, float dy) {
            scrolling = true;
            if (panel == null || consumed) {
                return true;
            }
            if (wasVertical) {
                panel.onTouchDown(lastEvent);
            } else if (wasHorizontal) {
                panel.strip.dispatchDrag(lastEvent);
            } else if (Math.abs(dx) < Math.abs(dy)) {
                wasVertical = true;
                panel.onTouchDown(lastEvent);
            } else {
                wasHorizontal = true;
                panel.strip.dispatchDrag(lastEvent);
            }
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            scrolling = false;
            // Setting consumed keeps onTouchEvent from also passing this tap's event to the panel
            // and strip.
            consumed = true;
            performClick();
            return false;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2,
                               float velocityX, float velocityY) {
            // A fling whose horizontal speed is more than 20 times its vertical speed is left to
            // the strip, as is one already locked horizontal. For example, 2100 against 100 px/s
            // gives 21. A vertical speed of zero gives an infinite ratio, with the same result.
            float ratio = Math.abs(velocityX) / Math.abs(velocityY);
            if (ratio > 20 || wasHorizontal) {
                scrolling = false;
                return false;
            }
            consumed = true;
            scrolling = true;

            // Vertical fling: slide the tab out and close it
            final float dismissDistance = panel.tab.activity.dismissDistance;
            final float dismissDirection = e2.getRawY() > e1.getRawY()
                    ? dismissDistance : -dismissDistance;

            if (lastEvent.getActionMasked() != MotionEvent.ACTION_UP) {
                panel.onTouchDown(lastEvent);
            }
            panel.tab.clearAnimation();
            panel.tab.animate()
                    .alpha(0)
                    .translationY(dismissDirection)
                    .withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            View next = panel.strip.getAdjacentTab();
                            if (next == null) {
                                panel.tab.close();
                            } else {
                                // The neighbour's offset is moved by one screen width and capped
                                // at 0, e.g. -1500 + 1080 gives -420, while -300 + 1080 is capped
                                // to 0.
                                float shift = next.getTranslationX();
                                shift += panel.screenWidth;
                                if (shift > 0) shift = 0;
                                // Snapping is off while the tab closes, so the strip moves only
                                // through the explicit snapTo below.
                                panel.strip.setCanSnap(false);
                                panel.tab.close();
                                panel.strip.setCanSnap(true);
                                panel.strip.snapTo(shift);
                            }
                            // Once the strip has no children left, showTab(null) leaves the
                            // activity with no tab shown.
                            if (panel.strip.getChildCount() == 0) {
                                panel.tab.activity.showTab(null);
                            }
                        }
                    })
                    .setDuration(250)
                    .start();
            return false;
        }
    }

    public GestureListener gestureListener = new GestureListener();

    public SwipeTouchLayout(MainActivity activity) {
        super(activity);
        detector = new GestureDetector(activity, gestureListener);
    }

    public boolean scrolling = false;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        lastEvent = event;
        detector.onTouchEvent(event);
        // When the event is neither part of a scroll nor taken by a tap or fling, it goes to both
        // the panel and the strip. During a scroll, only the release reaches the panel, so the
        // panel still sees the gesture end.
        if (!scrolling && panel != null && !consumed) {
            panel.onTouchDown(lastEvent);
            panel.strip.dispatchDrag(lastEvent);
        } else if (panel != null && !consumed
                && lastEvent.getActionMasked() == MotionEvent.ACTION_UP) {
            panel.onTouchDown(lastEvent);
        }
        consumed = false;
        return true;
    }
}
