/*
 * Runnable that asks a tab view to refresh its loading state when run.
 */
package app.tasks;

import br.marcelo.monumentbrowser.TabView;

public final class LoadingStateUpdater implements Runnable {
  public final TabView target;

  public LoadingStateUpdater(TabView tabview) {
    this.target = tabview;
  }

  @Override
  public final void run() {
    target.updateLoadingState();
  }
}
