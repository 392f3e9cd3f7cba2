/*
 * Finishes a tab-close animation. If the tab is the only child of the container, it is closed and
 * the activity shows no tab. Otherwise, a current tab first passes selection to its left
 * neighbour, or to no tab when it is leftmost, and then closes. The shared tab width is recomputed
 * 250 ms later.
 */
package br.marcelo.monumentbrowser;

import android.animation.Animator;

import br.marcelo.monumentbrowser.BrowserSettings.TabWidthCalculator;

public final class TabCloseAnimatorListener implements Animator.AnimatorListener {
    public final TabView tab;

    public TabCloseAnimatorListener(TabView tab) {
        this.tab = tab;
    }

    @Override
    public void onAnimationStart(Animator animator) {

    }

    @Override
    public void onAnimationEnd(Animator animator) {
        if (tab.owner.activity.tabContainer.getChildCount() == 1) {
            tab.owner.close();
            tab.owner.activity.showTab(null);
        } else {
            if (tab.owner == tab.owner.activity.currentTab) {
                tab.owner.activity.currentTab = null;
                // Selection moves by clicking the left neighbour, e.g. closing the tab at index 3
                // clicks index 2; index 0 has no left neighbour, so no tab is shown.
                int index = tab.owner.activity.tabContainer.indexOfChild(tab.owner.tabControls);
                if (index > 0)
                    ((TabView) tab.owner.activity.tabContainer.getChildAt(index - 1)).performClick();
                else
                    tab.owner.activity.showTab(null);
            }
            tab.owner.close();
            tab.owner.activity.runDelayed(new Runnable() {
                @Override
                public void run() {
                    TabWidthCalculator.updateTabWidth(tab.owner.activity);
                }
            }, 250);
        }
    }

    @Override
    public void onAnimationCancel(Animator animator) {

    }

    @Override
    public void onAnimationRepeat(Animator animator) {

    }
}
