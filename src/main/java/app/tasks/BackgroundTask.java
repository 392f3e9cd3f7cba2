/*
 * Runnable that only calls DownloadDirs.createTodayDir when run.
 */
package app.tasks;

public final class BackgroundTask implements Runnable {

	@Override
	public final void run() {
		DownloadDirs.createTodayDir();
	}

}
