package app.tasks;

import android.content.Context;

import br.marcelo.monumentbrowser.DownloadState;
import br.marcelo.monumentbrowser.MainActivity;

import java.io.File;

/**
 * Builds the first notification for a download. It passes no progress, with total and loaded both
 * 0.
 */
public final class DownloadStartTask implements Runnable {
	// captured (stored as fields)
	public final DownloadState item;
	public final String tab;
	public final String url;
	public final File file;
	public final Context context;

	public DownloadStartTask(DownloadState view, String result, String url, File store, MainActivity this_run) {
		this.item = view;
		this.tab = result;
		this.url = url;
		this.file = store;
		this.context = this_run;
	}

	@Override
	public final void run() {
		// The tab field holds the result string and is passed first.
		item.buildNotification(tab, url, null, file, context, false, 0L, 0L, false);
	}

}
