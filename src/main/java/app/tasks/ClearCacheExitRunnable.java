/*
 * Exits the process, first calling DownloadDirs.clearAll, marking the activity busy and deleting
 * every entry in FileUtils.tempDir when the given row is checked.
 */
package app.tasks;

import app.layout.SettingsRow;

import br.marcelo.monumentbrowser.MainActivity;

import kotlin.jvm.internal.Intrinsics;

import java.io.File;

public final class ClearCacheExitRunnable implements Runnable {
    public final MainActivity activity;
    public final SettingsRow checkbox;

    public ClearCacheExitRunnable(MainActivity activity, SettingsRow checkbox) {
        this.activity = activity;
        this.checkbox = checkbox;
    }

    @Override
    public final void run() {
        MainActivity main = this.activity;
        SettingsRow cb = this.checkbox;

        // These checks sit outside the try, so a null argument throws before System.exit is
        // reached.
        Intrinsics.checkNotNullParameter(main, "$context");
        Intrinsics.checkNotNullParameter(cb, "$Fullscreen");

        try {
            if (cb.getCheck()) {
                DownloadDirs.clearAll();
                main.setBusy(true);
                File[] files = FileUtils.tempDir.listFiles();

                // If listFiles returned null, this throws, the outer catch swallows it, and the
                // app still exits.
                Intrinsics.checkNotNullExpressionValue(files, "RecentTabsOffline.listFiles()");

                for (File file : files) {
                    // Each deletion has its own catch, so one failed entry does not stop the rest.
                    try {
                        FileUtils.deleteRecursively(file);
                    } catch (Exception ignored) {
                    }
                }
            }
        } catch (Exception ignored) {
        }

        // Reached whether the box was checked or cleanup failed.
        System.exit(0);
    }
}
