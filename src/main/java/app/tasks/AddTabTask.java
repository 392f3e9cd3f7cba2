/*
 * Inserts a tab into the shared BrowserTab.openTabs list at a requested position, then runs an
 * optional callback.
 */
package app.tasks;

import br.marcelo.monumentbrowser.BrowserTab;

public final class AddTabTask implements Runnable {
  public final Runnable callback;
  public final BrowserTab tab;
  public final int index;
  
  @Override
  public final void run() {
    try
    {
      // If the index is out of range, for example 5 in a list of 3, add throws and the tab is
      // appended at the end instead.
      BrowserTab.openTabs.add(index, this.tab);
    }
    catch (Exception e) {
      BrowserTab.openTabs.add(this.tab);
    }
    // Exceptions from the callback are dropped.
    try
    {
      Runnable runnable = callback;
      if (callback != null)
        runnable.run();
    }
    catch (Exception ignored) {}
  }
  
  public AddTabTask(int index, BrowserTab tab, Runnable callback) {
    this.index = index;
    this.tab = tab;
    this.callback = callback;
  }
}
