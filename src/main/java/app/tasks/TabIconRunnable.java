/*
 * Runs one of two tab icon jobs chosen by kind. Kind 0 builds a TabFinishedService task for an
 * open tab that has a URL. Any other kind copies an icon into the tab's data directory as a file
 * named ICON, and skips the copy when the tab's folder no longer exists under the temp directory.
 */
package app.tasks;

import br.marcelo.monumentbrowser.BrowserSettings;
import br.marcelo.monumentbrowser.BrowserTab;
import br.marcelo.monumentbrowser.downloadService.TabFinishedService;

import java.io.File;

/**
 * Two-mode Runnable:
 * mode 0: creates a TabFinishedService task for the tab.
 * mode 1: processes icon from URL or from cache and saves it as the tab's icon.
 */
public final class TabIconRunnable implements Runnable {
	public final int kind;
	public final BrowserTab tab;
	public final String url;
	public final String fileName;

	public TabIconRunnable(BrowserTab tab, String url, String fileName, int kind) {
		this.kind = kind;
		this.tab = tab;
		this.url = url;
		this.fileName = fileName;
	}

	@Override
	public final void run() {
		switch (kind) {
			case 0:
				BrowserTab tab = this.tab;
				String url = this.url;
				String fileName = this.fileName;

				if (!tab.closed && url != null) {
					try {
						String tabFolder = tab.tabFolder;
						TabFinishedService.TabFinishedTask f = new TabFinishedService.TabFinishedTask(url, fileName, tabFolder);
					} catch (Exception iconCopyException) {
						iconCopyException.printStackTrace();
					}
				}
				break;
			default:
				tab = this.tab;
				url = this.url;
				fileName = this.fileName;

				// In low RAM mode a TabActionTask kind 3 is posted to the UI thread first,
				// whatever the copy's outcome.
				if (BrowserSettings.lowRamMode) {
					tab.activity.runOnUiThread(new TabActionTask(tab, 3));
				}
				String tabFolder = tab.tabFolder;
				File dataDir = tab.dataDir;

				try {
					File tabsDir = FileUtils.tempDir;

					if (!new File(tabsDir, tabFolder).exists()) {
					} else {
						File targetIconFile;
						try {
							if (url.length() > 4 && url.startsWith("\"http")) {
								String xurl = url.substring(1, url.length() - 1);
								File cacheFile = FileUtils.fetchCachedImage(fileName, xurl);
								if (dataDir != null) {
									targetIconFile = new File(dataDir, "ICON");
									FileUtils.copyFile(cacheFile, targetIconFile);
								}
								return;
							}
						} catch (Exception e) {
						}
						File cachedIcon = FileUtils.findCachedImage(fileName);
						if (cachedIcon != null) {
							if (dataDir != null) {
								targetIconFile = new File(dataDir, "ICON");
								FileUtils.copyFile(cachedIcon, targetIconFile);
							}
						}
					}
				} catch (Exception exception) {
				}
				break;
		}
	}
}
