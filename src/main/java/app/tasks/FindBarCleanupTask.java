/*
 * Tears down a find-in-page bar. It detaches the prev, next, stats and text views from the bar's
 * toolbar, removes that toolbar from the tab's toolbarView, drops the WebView's find listener and
 * highlighted matches, and then removes itself from Dimens.pendingActions.
 */
package app.tasks;

import app.layout.Dimens;

public final class FindBarCleanupTask implements Runnable {
   public final FindBarViews findBar;

   @Override
   public final void run() {
      FindBarViews findBar = this.findBar;
      findBar.getToolbar().removeView(findBar.getPrev());
      findBar.getToolbar().removeView(findBar.getNext());
      findBar.getToolbar().removeView(findBar.getStats());
      findBar.getToolbar().removeView(findBar.getUrlBox());
      findBar.getTab().toolbarView.removeView(findBar.getToolbar());
      findBar.getTab().webView.setFindListener(null);
      findBar.getTab().webView.clearMatches();
      Dimens.pendingActions.remove(this);
   }

   public FindBarCleanupTask(FindBarViews findBarViews) {
      this.findBar = findBarViews;
   }
}
