/*
 * Runs one whitelist change. Mode 0 adds args[1] through BrowserSettings. Any other mode removes
 * every entry matching args[1] from the WHITELIST file in the pages directory, then reloads the
 * whitelist on a new thread.
 */
package app.tasks;

import br.marcelo.monumentbrowser.BrowserSettings;

import java.io.File;

public final class ListUpdateTask implements Runnable {

	public final int mode;

	public final String[] args;

	public ListUpdateTask(String[] args, int mode) {
		this.mode = mode;
		this.args = args;
	}

	public void run() {

		switch (mode) {

			case 0:
				BrowserSettings.addWhitelistEntry(args[1]);
				return;

			default:

				// Only args[1] is read, so the caller must pass an array of at least two elements.
				String url = args[1];
				File file = new File(FileUtils.pagesDir, "WHITELIST");

				if (file.exists()) {

					String data = FileUtils.readFile(file);
					String[] entries = data.split("\n");
					data = "";
					// Keep only the entries that don't match the url
					for (int i=0; i < entries.length; i++) {
						// A leading '*' matches by suffix and '~' matches by substring, each
						// against the text after the first two characters; other entries must
						// match the url as a whole.
						char c = entries[i].charAt(0);
						if (c=='*') {
							if (url.endsWith(entries[i].substring(2))) continue;
						} else if (c=='~') {
							if (url.contains(entries[i].substring(2))) continue;
						} else {
							if (FileUtils.sameChars(url, entries[i])) continue;
						}
						// The last kept entry gets no trailing newline, so the rebuilt text
						// mirrors the split input.
						if (i==entries.length - 1) data += entries[i];
						else data += entries[i] + "\n";
					}

					// If what remains is three characters or fewer, the file is deleted instead of
					// rewritten.
					if (data.length() > 3) FileUtils.writeFile(file, data);
					else file.delete();

				}

				(new Thread(new LoadWhitelistTask())).start();

		}

	}

}
