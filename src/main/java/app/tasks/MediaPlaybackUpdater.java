/*
 * Copies BrowserSettings.autoplayDisabled into each open tab's WebView as its media playback
 * gesture requirement. An exception ends the loop and leaves the remaining tabs unchanged.
 */
package app.tasks;

import br.marcelo.monumentbrowser.BrowserSettings;
import br.marcelo.monumentbrowser.BrowserTab;

public final class MediaPlaybackUpdater implements Runnable {
    @Override
    public final void run() {
        int i = 0;

        try {
            while (i < BrowserTab.openTabs.size()) {
                BrowserTab.openTabs.get(i).webView.getSettings().setMediaPlaybackRequiresUserGesture(BrowserSettings.autoplayDisabled);
                ++i;
            }
        } catch (Exception ignored) {
        }

    }
}
