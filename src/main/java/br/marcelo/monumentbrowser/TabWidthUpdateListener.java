/*
 * Sets a tab's layout width from an integer ValueAnimator on each frame, capped at the shared tab
 * width, e.g. an animated value of 300 with a 240 px tab width sets 240.
 */
package br.marcelo.monumentbrowser;

import android.animation.ValueAnimator;

import br.marcelo.monumentbrowser.BrowserSettings.TabWidthCalculator;

public final class TabWidthUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final TabView tab;

    public TabWidthUpdateListener(TabView tab) {
        this.tab = tab;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator valueAnimator) {
        int width = (Integer) valueAnimator.getAnimatedValue();
        if (width > TabWidthCalculator.tabWidth) width = TabWidthCalculator.tabWidth;
        tab.getLayoutParams().width = width;
        tab.requestLayout();
    }
}
