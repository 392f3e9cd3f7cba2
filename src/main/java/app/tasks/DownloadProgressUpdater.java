/*
 * Pushes one progress sample of a download into its DownloadState: the progress bar, the status
 * text and, when showName is set and an output file exists, a progress notification. The rate is
 * the difference from item.lastBytes, which run() updates at the end. The figure is labeled per
 * second, so it is a true rate only if samples come once a second.
 */
package app.tasks;

import android.content.Context;

import br.marcelo.monumentbrowser.DownloadState;
import br.marcelo.monumentbrowser.DownloadUtils;
import br.marcelo.monumentbrowser.MainActivity;


public final class DownloadProgressUpdater implements Runnable {
	public final DownloadState item;
	public final long total;
	public final long loaded;
	public final boolean indeterminate;
	public final String name;
	public final boolean showName;
	public final Context context;

	public DownloadProgressUpdater(DownloadState view, long total, long loaded, boolean indeterminate, String name, boolean showName, MainActivity activity) {
		this.item = view;
		this.total = total;
		this.loaded = loaded;
		this.indeterminate = indeterminate;
		this.name = name;
		this.showName = showName;
		this.context = activity;
	}

	@Override
	public final void run() {
		try {
			// The bar counts whole MiB, so 5,242,880 of 10,485,760 bytes shows 5 of 10. A failure
			// here is swallowed so the text still updates.
			item.progressBar.setMax((int)(total / 1024 / 1024));
			item.progressBar.setProgress((int)(loaded / 1024 / 1024));
		} catch (Exception ignored) {
		}

		// bytes received since the previous update
		long specific_rate = loaded - item.lastBytes;
		String caption = name;
		String propertiesCaption = DownloadUtils.formatSize(specific_rate) + "/s";
		String store;
		// A percentage is shown only when the size is known and nonzero, which also avoids
		// dividing by zero. For example, 2,500,000 of 10,000,000 gives " 25% ".
		if (!indeterminate && total != (long)0) {
			store = " " + (int)((double)loaded / (double)total * (double)100) + "% ";
			caption = name + store;
			item.statusView.setText(caption);
			if (item.outputFile != null && showName) {
				item.statusView.setText(caption + propertiesCaption);
				item.buildNotification(item.outputFile.getName(), store, caption + propertiesCaption, null, context, true, total, loaded, false);
			} else {
				item.statusView.setText(caption);
			}
		} else if (item.outputFile != null && showName) {
			store = name + " " + propertiesCaption;
			item.statusView.setText(store);
			item.buildNotification(item.outputFile.getName(), store, store, null, context, true, 0L, 0L, true);
		} else {
			item.statusView.setText(name);
		}

		// Stored last so that the next call measures its rate from this sample.
		item.lastBytes = loaded;
	}

}
