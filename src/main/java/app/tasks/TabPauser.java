/*
 * Pauses background tabs from newest to oldest, leaving the skipCount newest alone and any tab
 * with an overlay shown. For each other tab, it posts PauseTab to the UI thread if the tab is
 * open, and StopTab if the tab is closed and lies beyond the history limit. The static
 * BrowserTab.pending flag keeps runs from overlapping.
 */
package app.tasks;

import br.marcelo.monumentbrowser.BrowserSettings;
import br.marcelo.monumentbrowser.BrowserTab;

import java.util.ArrayList;

public final class TabPauser implements Runnable
{
    public final int skipCount;
    public final Runnable onDone;

    public TabPauser(final int skipCount, final Runnable onDone)
    {
        this.skipCount = skipCount;
        this.onDone = onDone;
    }

    @Override
    public final void run()
    {
        // A run already in progress makes this skip the pausing, but onDone (which puts a tab back
        // in openTabs) still runs. pending stays set until one second after the work.
        if (BrowserTab.pending) {
            if (onDone != null) {onDone.run();}
            return;
        }
        // Set before any work, so a second run that starts meanwhile only calls its onDone.
        BrowserTab.pending = true;
        ArrayList<BrowserTab> newTabList = new ArrayList<BrowserTab>();
        final int size = BrowserTab.openTabs.size();
        // Copies the list in reverse so that index 0 is the most recently added tab.
        for (int i = size - 1; i >= 0; i--) {
            newTabList.add(BrowserTab.openTabs.get(i));
        }
        for (int index = 0; index < size; index++) {
            // With skipCount 2, indices 0 and 1, the two newest tabs, are left running.
            if (index + 1 > skipCount) {
                final BrowserTab tab = newTabList.get(index);
                if (!tab.overlayShown) {
                    if (!tab.closed) {
                        tab.activity.runOnUiThread(new PauseTab(tab));
                    }
                    else {
                        // Closed tabs at indices up to maxHistorySize are kept. With a limit of 5,
                        // a closed tab at index 5 is skipped and one at index 6 is stopped.
                        if (index <= BrowserSettings.maxHistorySize) {
                            continue;
                        }
                        tab.activity.runOnUiThread(new StopTab(tab));
                    }
                }
            }
        }

        if (onDone != null) {onDone.run();}
        try {Thread.sleep(1000L);} catch (Exception ex) {}
        BrowserTab.pending = false;
    }
}
