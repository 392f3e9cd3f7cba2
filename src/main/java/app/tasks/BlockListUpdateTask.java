/*
 * Adds or removes one host line in the first popup permission file, creating the file first if it
 * is missing, and keeps MonumentWebView.tabPopupHosts in step with it.
 */
package app.tasks;

import java.io.File;
import java.util.regex.Pattern;

import br.marcelo.monumentbrowser.BrowserSettings;
import br.marcelo.monumentbrowser.MonumentWebView;

public final class BlockListUpdateTask implements Runnable {
    public final String line;
    public final boolean add;

    public BlockListUpdateTask(String line, boolean add) {
        this.line = line;
        this.add = add;
    }

    @Override
    public final void run() {
        File file = BrowserSettings.getPopupPermissionFiles()[0];
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (Exception ignored) {
            }
        }

        StringBuilder builder = new StringBuilder();

        builder.append("\n");
        builder.append(this.line);
        // Each stored entry is a newline followed by the host, so removal matches "\n"+line only
        // when a newline or the end of the text follows it. For example, removing "ads.com" from
        // "\nads.com\nads.com.br" leaves "\nads.com.br".
        String entry = builder.toString();
        if (this.add) {
            FileUtils.writeFileMode(file, entry, true);
            // The contains check keeps a host from being listed twice in memory.
            if (!MonumentWebView.tabPopupHosts.contains(this.line)) {
                MonumentWebView.tabPopupHosts.add(this.line);
            }
        } else {
            String content = FileUtils.readFile(file);
            if (content.contains(entry)) {
                FileUtils.writeFile(file, content.replaceAll(Pattern.quote(entry) + "(?=\n|$)", ""));
            }

            MonumentWebView.tabPopupHosts.remove(this.line);
        }

    }
}
