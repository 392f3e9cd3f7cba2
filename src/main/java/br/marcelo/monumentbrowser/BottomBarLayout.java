package br.marcelo.monumentbrowser;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;

import com.google.android.material.appbar.AppBarLayout;

/**
 * Bottom counterpart of AppBarLayout: holds the tab's collapsingBar at the bottom of the
 * BrowserTab and slides down out of view while the page scrolls, when the bar's scroll flags
 * allow it (BrowserTab.applyLayoutParams sets them to 0 for a fixed bar). A LinearLayout, so the
 * child keeps its AppBarLayout.LayoutParams.
 */
public final class BottomBarLayout extends LinearLayout {

    public BottomBarLayout(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    /** Shows (expanded) or hides the bar. */
    public void setExpanded(boolean expanded, boolean animate) {
        float target = expanded ? 0f : getHeight();
        animate().cancel();
        if (animate) {
            animate().translationY(target).setDuration(200).start();
        } else {
            setTranslationY(target);
        }
    }

    public void setExpanded(boolean expanded) {
        setExpanded(expanded, true);
    }

    /** False when the bar is fixed (scroll flags 0). */
    public boolean canScroll() {
        if (getChildCount() == 0) {
            return false;
        }
        Object params = getChildAt(0).getLayoutParams();
        return params instanceof AppBarLayout.LayoutParams
                && ((AppBarLayout.LayoutParams) params).getScrollFlags() != 0;
    }

    /**
     * Set on the WebView's params: follows its nested scrolling and moves the BottomBarLayout of
     * the same CoordinatorLayout by the scrolled distance. Nothing is consumed.
     */
    public static final class BottomBarBehavior extends CoordinatorLayout.Behavior<View> {

        public BottomBarBehavior() {
        }

        private static BottomBarLayout findBar(CoordinatorLayout parent) {
            for (int i = 0; i < parent.getChildCount(); i++) {
                if (parent.getChildAt(i) instanceof BottomBarLayout) {
                    return (BottomBarLayout) parent.getChildAt(i);
                }
            }
            return null;
        }

        @Override
        public boolean onStartNestedScroll(CoordinatorLayout parent, View child, View directTargetChild,
                                           View target, int axes, int type) {
            BottomBarLayout bar = findBar(parent);
            return (axes & ViewCompat.SCROLL_AXIS_VERTICAL) != 0 && bar != null && bar.canScroll();
        }

        @Override
        public void onNestedPreScroll(CoordinatorLayout parent, View child, View target, int dx, int dy,
                                      int[] consumed, int type) {
            BottomBarLayout bar = findBar(parent);
            if (bar != null) {
                bar.animate().cancel();
                float y = bar.getTranslationY() + dy;
                bar.setTranslationY(Math.max(0, Math.min(bar.getHeight(), y)));
            }
        }

        @Override
        public void onStopNestedScroll(CoordinatorLayout parent, View child, View target, int type) {
            // A half-hidden bar finishes the way it was going.
            BottomBarLayout bar = findBar(parent);
            if (bar != null) {
                bar.setExpanded(bar.getTranslationY() < bar.getHeight() / 2f, true);
            }
        }
    }
}
