package app.tasks;

import br.marcelo.monumentbrowser.BrowserSettings;
import br.marcelo.monumentbrowser.BrowserTab;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;


/**
 * Adds newTab to openTabs and stamps the folder of tab.
 */
public final class TabSaveTask implements Runnable {
	public final BrowserTab newTab, tab;

	public TabSaveTask(BrowserTab tab, BrowserTab newTab) {
		this.newTab = newTab;
		this.tab = tab;
	}

	@Override
	public final void run() {
		if (BrowserTab.openTabs == null) {
			BrowserTab.openTabs = new ArrayList<>();
		}

		// Requires openTabs to be non-null here. Run late, it finds the tab back already (minimize
		// adds it) or closed (close removes it under this lock), and adds no second entry.
		synchronized (BrowserTab.openTabs) {
			if (!newTab.closed && !BrowserTab.openTabs.contains(newTab)) {
				BrowserTab.openTabs.add(newTab);
			}
		}
		if (tab.tabFolder == null) {
			// A missing folder name becomes the current time in milliseconds, e.g.
			// "1700000000000".
			tab.tabFolder = new StringBuilder("").append((new Date()).getTime()).toString();
		}


		// Touches the folder's modified time and records it in history unless disabled. All
		// failures are ignored.
		try {
			(new File(FileUtils.tempDir, tab.tabFolder)).setLastModified((new Date()).getTime());
			if (!BrowserSettings.historyDisabled) {
				FileUtils.writeFile(tab.activity.getHistoryDir(), tab.tabFolder);
			}
		} catch (Exception ignored) {
		}
	}

}
