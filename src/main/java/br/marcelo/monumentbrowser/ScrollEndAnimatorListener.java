/*
 * Ends a tab-width animation. The outer tab gets the shared tab width, and the scroller holding
 * the tab container jumps to its far end. Start, cancel and repeat events do nothing.
 */
package br.marcelo.monumentbrowser;

import android.animation.Animator;
import android.widget.HorizontalScrollView;

import br.marcelo.monumentbrowser.BrowserSettings.TabWidthCalculator;

public final class ScrollEndAnimatorListener implements Animator.AnimatorListener {
    public final TabView tab;
    public final TabView outerTab;

    public ScrollEndAnimatorListener(TabView scrollTab, TabView outerTab) {
        this.tab = scrollTab;
        this.outerTab = outerTab;
    }

    @Override
    public void onAnimationStart(Animator animator) {

    }

    @Override
    public void onAnimationEnd(Animator animator) {
        outerTab.getLayoutParams().width = TabWidthCalculator.tabWidth;
        outerTab.requestLayout();
        HorizontalScrollView scrollView = (HorizontalScrollView)
                tab.owner.activity.tabContainer.getParent();
        // Child count times tab width reaches or passes the end, e.g. 5 tabs at 120 px asks for
        // 600; HorizontalScrollView clamps it, so the last tab comes into view.
        scrollView.scrollTo(tab.owner.activity.tabContainer.getChildCount()
                * TabWidthCalculator.tabWidth, 0);
    }

    @Override
    public void onAnimationCancel(Animator animator) {

    }

    @Override
    public void onAnimationRepeat(Animator animator) {

    }
}
