/*
 * Loads the whitelist held by BrowserSettings when run.
 */
package app.tasks;

import br.marcelo.monumentbrowser.BrowserSettings;

public final class LoadWhitelistTask implements Runnable {
    @Override
    public final void run() {
        BrowserSettings.loadWhitelist();
    }
}
