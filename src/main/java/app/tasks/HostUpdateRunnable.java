/*
 * Closes a popup and then acts on the host of a URL. Mode 0 adds the host to the browser
 * whitelist; any other mode starts two background update tasks for that host. The popup's
 * onDismiss runs before the URL is parsed in both modes.
 */
package app.tasks;

import android.net.Uri;

import br.marcelo.monumentbrowser.BrowserSettings;

import kotlin.jvm.internal.Intrinsics;

public final class HostUpdateRunnable implements Runnable {

    public final int mode;
    public final TabPopup owner;
    public final String url;

    public HostUpdateRunnable(TabPopup owner, String url, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.url = url;
    }

    @Override
    public final void run() {
        switch (mode) {

            case 0:
                TabPopup owner0 = this.owner;
                String url0 = this.url;

                Intrinsics.checkNotNullParameter(owner0, "this$0");
                Intrinsics.checkNotNullParameter(url0, "$url");

                owner0.onDismiss.run();
                // Failures here are printed and swallowed; the other mode has no such catch.
                try {
                    String host = Uri.parse(url0).getHost();
                    // getHost returns null for addresses with no host part, such as a bare path,
                    // and those are skipped.
                    if (host != null) {
                        BrowserSettings.addWhitelistEntry(host);
                    }
                } catch (Exception error) {
                    error.printStackTrace();
                }
                return;

            default:
                TabPopup owner1 = this.owner;
                String url1 = this.url;

                Intrinsics.checkNotNullParameter(owner1, "this$0");
                Intrinsics.checkNotNullParameter(url1, "$url");

                owner1.onDismiss.run();
                String host1 = Uri.parse(url1).getHost();
                if (host1 != null) {
                    // Two separate threads that are never joined, so the two updates run
                    // concurrently and finish in no fixed order.
                    new Thread(new BlockListUpdateTask(host1, false)).start();
                    new Thread(new FileLineUpdater(host1, false)).start();
                }
                return;
        }
    }
}
