/*
 * Opens a seven-row context menu where a tab view was long-pressed: close, reload, duplicate,
 * reload all, close all, add to bookmarks and add to home page. The anchor is the tab's window
 * location plus the touch offset the tab recorded. Each row runs its task through a
 * RunnableWrapper, and every task receives the menu so it can act on and close it.
 */
package app.tasks;

import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.layout.Dimens;
import app.layout.PopupDialog;
import app.layout.RunnableWrapper;
import app.layout.SettingsRow;
import br.marcelo.monumentbrowser.R;
import br.marcelo.monumentbrowser.TabView;

/**
 * Context menu listener for long click.
 */
public final class LongClickMenuListener implements View.OnLongClickListener {
   public final TabView owner;

   public LongClickMenuListener(TabView tabView) {
      this.owner = tabView;
   }

   public final boolean onLongClick(View view) {
      TabView tabView = this.owner;
      ConstraintLayout container = tabView.owner.activity.overlayLayout;
      int[] pos = new int[2];
      tabView.getLocationInWindow(pos);
      // touchX and touchY are offsets inside the tab, so adding them to its window origin gives
      // the press point. For example, a tab at (40, 300) pressed at (25, 10) anchors the menu at
      // (65, 310).
      pos[0] = (int) ((float) pos[0] + tabView.touchX);
      pos[1] = (int) ((float) pos[1] + tabView.touchY);
      // The menu is 230 by 280 units, converted by Dimens.scaleByDensity for the screen density.
      PopupDialog menu = PopupDialog.showAtPosition(container, pos, Dimens.scaleByDensity(230), Dimens.scaleByDensity(280));

       String name = tabView.getContext().getString(R.string.close);
       SettingsRow closeRow = new SettingsRow('\uE14C', menu.getContext(), name);
       // The close task also gets its own row as well as the tab and the menu.
       DismissClickRunnable closeAction = new DismissClickRunnable(tabView, menu, closeRow);
       closeRow.clickAction = new RunnableWrapper(closeAction);

       name = tabView.getContext().getString(R.string.Update);
       SettingsRow reloadRow = new SettingsRow('\uE5D5', menu.getContext(), name);
       ReloadPageRunnable reloadAction = new ReloadPageRunnable(tabView, menu);
       reloadRow.clickAction = new RunnableWrapper(reloadAction);

       name = tabView.getContext().getString(R.string.duplicate);
       SettingsRow duplicateRow = new SettingsRow('\uE8D8', menu.getContext(), name);
       DuplicateTabAction duplicateAction = new DuplicateTabAction(tabView, menu);
       duplicateRow.clickAction = new RunnableWrapper(duplicateAction);

       name = tabView.getContext().getString(R.string.Update_all_tabs);
       SettingsRow reloadAllRow = new SettingsRow('\uE5D5', menu.getContext(), name);
       // Reload-all acts on every tab, so it gets only the menu and no single tab view.
       ReloadTabsTask reloadAllAction = new ReloadTabsTask(menu);
       reloadAllRow.clickAction = new RunnableWrapper(reloadAllAction);

       name = tabView.getContext().getString(R.string.close_all_tabs);
       SettingsRow closeAllRow = new SettingsRow('\uE14C', menu.getContext(), name);
       ClearChildViews closeAllAction = new ClearChildViews(tabView, menu);
       closeAllRow.clickAction = new RunnableWrapper(closeAllAction);

       name = tabView.getContext().getString(R.string.add_to_bookmarks);
       SettingsRow bookmarkRow = new SettingsRow('\uE866', menu.getContext(), name);
       ResumeTabTask bookmarkAction = new ResumeTabTask(tabView, menu);
       bookmarkRow.clickAction = new RunnableWrapper(bookmarkAction);

       name = tabView.getContext().getString(R.string.add_to_home_page);
       SettingsRow homePageRow = new SettingsRow('\uE146', menu.getContext(), name);
       CallbackRefreshTask homePageAction = new CallbackRefreshTask(tabView, menu);
       homePageRow.clickAction = new RunnableWrapper(homePageAction);

       menu.addButton(closeRow);
       menu.addButton(reloadRow);
       menu.addButton(duplicateRow);
       menu.addButton(reloadAllRow);
       menu.addButton(closeAllRow);
       menu.addButton(bookmarkRow);
       menu.addButton(homePageRow);
       menu.show(container, null);
      // Returning true consumes the long press, so no ordinary click is delivered after it.
      return true;
   }
}
