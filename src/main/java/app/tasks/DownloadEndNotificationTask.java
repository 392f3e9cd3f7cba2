package app.tasks;

import android.content.Context;

import br.marcelo.monumentbrowser.DownloadState;
import br.marcelo.monumentbrowser.MainActivity;

import java.io.File;

/**
 * Builds a download's closing notification (done or failed). It passes no progress, with total and
 * loaded both 0.
 */
public final class DownloadEndNotificationTask implements Runnable {
	public final DownloadState item;
	public final String title;
	public final String text;
	public final File file;
	public final Context context;

	public DownloadEndNotificationTask(DownloadState view, String title, String text, File file, MainActivity activity) {
		this.item = view;
		this.title = title;
		this.text = text;
		this.file = file;
		this.context = activity;
	}

	@Override
	public final void run() {
		item.buildNotification(title, text, null, file, context, false, 0L, 0L, false);
	}

}
