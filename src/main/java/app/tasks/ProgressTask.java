/*
 * Wraps an AddressBarView so that a completed-progress update can be posted as a Runnable.
 */
package app.tasks;

import br.marcelo.monumentbrowser.AddressBarView;

/**
 * Sets the progress indicator to 100%.
 */
public final class ProgressTask implements Runnable {
    public final AddressBarView progressBar;

    public ProgressTask(AddressBarView progressBar) {
        this.progressBar = progressBar;
    }

    @Override
    public final void run() {
        // Any exception from setProgress is dropped.
        try {
            this.progressBar.setProgress(100);
        } catch (Exception e) {
        }
    }
}
