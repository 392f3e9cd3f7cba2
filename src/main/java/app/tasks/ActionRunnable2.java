package app.tasks;

import br.marcelo.monumentbrowser.TabView;

/**
 * Lets a tab's loading state be shown from anywhere that accepts a Runnable.
 */
public final class ActionRunnable2 implements Runnable {
  public final TabView target;

  public ActionRunnable2(TabView tabview) {
    this.target = tabview;
  }

  @Override
  public final void run() {
    target.updateLoadingState();
  }
}
