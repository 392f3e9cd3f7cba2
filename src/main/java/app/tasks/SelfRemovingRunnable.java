/*
 * Wraps a ReloadRunnable so that running it first removes the wrapper from the shared
 * pending-action list in Dimens.
 */
package app.tasks;

import app.layout.Dimens;

public final class SelfRemovingRunnable implements Runnable {
    public final Runnable delegate;

    public SelfRemovingRunnable(ReloadRunnable runnable) {
        delegate = runnable;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // Removal happens before the delegate runs, so the wrapper is no longer pending even if
        // the delegate throws.
        Dimens.pendingActions.remove(this);
        this.delegate.run();
    }
}
