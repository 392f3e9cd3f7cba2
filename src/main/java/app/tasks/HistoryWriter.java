/*
 * Appends one history entry to a per-host file in the history directory. Each entry is the title,
 * the URL and the epoch milliseconds on separate lines, followed by a blank line. A host stays in
 * DownloadDirs.names while its file is checked and written, so a second writer for that host polls
 * for up to about six seconds before going ahead. A URL already in the host's file is not written
 * again.
 */
package app.tasks;

import android.net.Uri;

import java.io.File;
import java.util.Date;

public final class HistoryWriter implements Runnable {
    public final String url;
    public final String title;

    @Override
    public final void run() {
        try {
            if (!FileUtils.historyDir.exists()) {
                FileUtils.historyDir.mkdirs();
            }
            // URLs with no host, such as opaque URIs, write nothing.
            String host = Uri.parse(url).getHost();
            if (host == null) {
                return;
            }
            File file = new File(FileUtils.historyDir, host);
            if (url != null && title != null) {
                // If no other writer has claimed this host, claim it and write at once.
                if (!DownloadDirs.names.contains(host)) {
                    DownloadDirs.names.add(host);
                    // The duplicate check matches the URL only where it is followed by a newline,
                    // that is, where it ends a line. The claim is released before returning.
                    if (file.exists() && FileUtils.readFile(file).contains(url + '\n')) {
                        DownloadDirs.names.remove(host);
                        return;
                    }
                    // Titles of zero or one character are stored as Untitled Page. For example,
                    // title "A" becomes Untitled Page, while "AB" is kept.
                    String concat = new StringBuilder().append((title.length() > 1) ? title : "Untitled Page").append("\n").toString();
                    concat = new StringBuilder().append(concat).append(url).append("\n").toString();
                    concat = new StringBuilder().append(concat).toString();
                    FileUtils.writeFileMode(file, concat += new Date().getTime() + "\n\n", true);
                    DownloadDirs.names.remove(host);
                    return;
                }
                // Another writer holds this host, so poll once a second. After the sixth wait,
                // when trial reaches 6, the claim is dropped so this writer does not block
                // forever.
                int trial = 0;
                while (DownloadDirs.names.contains(host)) {
                    if (trial > 5) {
                        DownloadDirs.names.remove(host);
                        break;
                    }
                    Thread.sleep(1000L);
                    trial++;
                }
                // Claim the host, then repeat the same duplicate check and append as in the branch
                // above.
                DownloadDirs.names.add(host);
                if (file.exists() && FileUtils.readFile(file).contains(url + '\n')) {
                    DownloadDirs.names.remove(host);
                    return;
                }
                String concat = new StringBuilder().append((title.length() > 1) ? title : "Untitled Page").append("\n").toString();
                concat = new StringBuilder().append(concat).append(url).append("\n").toString();
                concat = new StringBuilder().append(concat).toString();
                FileUtils.writeFileMode(file, concat += new Date().getTime() + "\n\n", true);
                DownloadDirs.names.remove(host);
            }
        } catch (Exception e2) {}
    }

    public HistoryWriter(String str, String str2) {
        this.url = str;
        this.title = str2;
    }
}
