package app.tasks;

import br.marcelo.monumentbrowser.BrowserSettings;
import br.marcelo.monumentbrowser.MonumentWebView;

import java.io.File;
import java.util.regex.Pattern;

/**
 * Adds or removes a host line in the popup-permission file and keeps
 * the in-memory host list in sync.
 */
public final class FileLineUpdater implements Runnable {
	public final String line;
	public final boolean append;

	public FileLineUpdater(String line, boolean append) {
		this.line = line;
		this.append = append;
	}

	@Override
	public final void run() {
		// Only entry 1 of the permission files is used.
		File file = BrowserSettings.getPopupPermissionFiles()[1];
		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (Exception exception) {
			}
		}
		// The newline prefix gives each appended host its own line. Removal matches only a whole
		// line, the host preceded by a newline, and removes every such match.
		String updatedLine = new StringBuilder("\n").append(line).toString();

		if (append) {
			FileUtils.writeFileMode(file, updatedLine, true);
			if (!MonumentWebView.blankPopupHosts.contains(line)) {
				MonumentWebView.blankPopupHosts.add(line);
			}
		} else {
			String content = FileUtils.readFile(file);
			if (content.contains(updatedLine)) {
				content = content.replaceAll(Pattern.quote(updatedLine) + "(?=\n|$)", "");
				FileUtils.writeFile(file, content);
			}
			// The host is dropped from memory even when the file lacked it.
			MonumentWebView.blankPopupHosts.remove(line);
		}
	}
}
