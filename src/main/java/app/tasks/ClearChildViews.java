/*
 * Dismisses a popup, closes every tab view held in the activity's tab container, and then clears
 * the current tab.
 */
package app.tasks;

import android.view.ViewGroup;

import app.layout.PopupDialog;
import br.marcelo.monumentbrowser.TabView;

public final class ClearChildViews implements Runnable {
    public final PopupDialog guard;
    public final TabView tab;

    public ClearChildViews(TabView tabView, PopupDialog popupDialog) {
        this.tab = tabView;
        this.guard = popupDialog;
    }

    @Override
    public final void run() {
        this.guard.dismiss();
        TabView tabView = this.tab;
        ViewGroup viewGroup = tabView.owner.activity.tabContainer;
        // Walking from the last child down to index 0 keeps the remaining indices valid if close
        // removes a child from the container.
        for (int childCount = viewGroup.getChildCount() - 1; childCount > -1; childCount--) {
            try {
                TabView tabView2 = (TabView) viewGroup.getChildAt(childCount);
                if (tabView2 != null) {
                    tabView2.owner.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Runs after the loop, so the current tab is cleared only after every close has been
        // attempted.
        tabView.owner.activity.setCurrentTab(null);
    }
}
