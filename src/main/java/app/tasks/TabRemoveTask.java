/*
 * Closes a tab from the tab list in two stages: id 0 fades the tab row and slides it 350 px right,
 * and the animation's end action runs an id 1 instance that removes the row from its container and
 * closes the tab. The two constructors take the same values and differ only in argument order,
 * which is what selects the id.
 */
package app.tasks;

import android.view.ViewGroup;
import android.widget.LinearLayout;

import br.marcelo.monumentbrowser.BrowserTab;
import br.marcelo.monumentbrowser.MainActivity;

import kotlin.jvm.internal.Intrinsics;

public final class TabRemoveTask implements Runnable {
  public final int taskId;
  public final LinearLayout tabsLayout;
  public final MainActivity.SwipeView item;
  public final MainActivity activity;
  public final BrowserTab tab;

  @Override
  public final void run() {
    switch (taskId) {
      case 0: {
        MainActivity.SwipeView xtab = this.item;
        LinearLayout xtabs = this.tabsLayout;
        BrowserTab tab = this.tab;
        MainActivity via = this.activity;
        Intrinsics.checkNotNullParameter(xtab, "$item");
        Intrinsics.checkNotNullParameter(xtabs, "$xtabs");
        Intrinsics.checkNotNullParameter(via, "this$0");
        // The target x is the row's current translationX plus 350 px; removal waits for the end
        // action, so the row stays in the layout while it animates.
        xtab.animate().alpha(0.0F).x(xtab.getTranslationX() + 350.0F).withEndAction(new TabRemoveTask(xtabs, xtab, tab, via));
        return;
      }
      default: {
        ViewGroup tabContainer = this.tabsLayout;
        MainActivity.SwipeView xtab = this.item;
        BrowserTab tab = this.tab;
        MainActivity via = this.activity;
        Intrinsics.checkNotNullParameter(tabContainer, "$xtabs");
        Intrinsics.checkNotNullParameter(xtab, "$item");
        Intrinsics.checkNotNullParameter(via, "this$0");
        // The row leaves the container before the tab is closed.
        tabContainer.removeView(xtab);
        // A background tab is closed through its controls. The current tab is closed, the
        // current-tab reference is cleared and the tab pane shows.
        if (!Intrinsics.areEqual(tab, via.currentTab)) {
          tab.tabControls.closeTab();
        } else {
          BrowserTab xtab2 = via.currentTab;
          Intrinsics.checkNotNull(xtab2);
          xtab2.close();
          via.currentTab = null;
          via.showTab(null);
        }
        return;
      }
    }
  }

  /**
   * Container-first argument order builds the id 1 (remove and close) stage.
   */
  public TabRemoveTask(LinearLayout tabsLayout, MainActivity.SwipeView item, BrowserTab tab, MainActivity via) {
    this.taskId = 1;
    this.tabsLayout = tabsLayout;
    this.item = item;
    this.tab = tab;
    this.activity = via;
  }

  /**
   * Row-first argument order builds the id 0 (animate) stage.
   */
  public TabRemoveTask(MainActivity.SwipeView item, LinearLayout tabsLayout, BrowserTab tab, MainActivity via) {
    this.taskId = 0;
    this.item = item;
    this.tabsLayout = tabsLayout;
    this.tab = tab;
    this.activity = via;
  }
}
