/*
 * Runnable whose mode picks one of four file jobs for the activity. Mode 0 adds a folder to the
 * speed-dial grid and redraws it. Mode 1 starts mode 2 on a new thread, so that a restore started
 * from a confirmation dialog does not extract on the calling thread. Mode 2 extracts a backup
 * archive over the app data directory and restarts the app. Any other mode opens the file.
 */
package app.tasks;

import br.marcelo.monumentbrowser.BrowserSettings;
import br.marcelo.monumentbrowser.MainActivity;
import br.marcelo.monumentbrowser.SpeedDialGrid;

import kotlin.jvm.internal.Intrinsics;

import java.io.File;

public final class FolderTask implements Runnable
{
    public final int mode;
    public final MainActivity activity;
    public final File file;

    @Override
    public final void run()
    {
        switch (this.mode) {
            case 0: {
                final MainActivity activity = this.activity;
                final File file = this.file;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                Intrinsics.checkNotNullParameter(file, "$folder");
                final SpeedDialGrid gridLayout = activity.speedDial;
                Intrinsics.checkNotNull(gridLayout);
                // The folder is added before notifyDataSetChanged so that the redraw includes it;
                // speedDial must be non-null both times.
                gridLayout.adapter.folders.add(file);
                final SpeedDialGrid gridLayout2 = activity.speedDial;
                Intrinsics.checkNotNull(gridLayout2);
                gridLayout2.adapter.notifyDataSetChanged();
                break;
            }
            case 1: {
                final MainActivity activity2 = this.activity;
                final File file2 = this.file;
                Intrinsics.checkNotNullParameter(activity2, "this$0");
                Intrinsics.checkNotNullParameter(file2, "$file");
                new Thread(new FolderTask(activity2, file2, 2)).start();
                break;
            }
            case 2: {
                final MainActivity activity3 = this.activity;
                final File file3 = this.file;
                Intrinsics.checkNotNullParameter(activity3, "this$0");
                Intrinsics.checkNotNullParameter(file3, "$file");
                try {
                    final File destDir = activity3.getFilesDir();
                    // FileUtils.backupRootDir is set to the files directory before extraction
                    // starts.
                    FileUtils.backupRootDir = destDir;
                    // Entries start with "files/" (FileUtils.backupTo), so they unpack into its parent.
                    final String path = destDir.getParent();

                    // The files directory is created if missing, so the archive's "files/" entries
                    // have a place to land.
                    if (!destDir.exists())
                    {
                        destDir.mkdirs();
                    }
                    Intrinsics.checkNotNullExpressionValue(path, "destinationFolder");
                    MainActivity.ZipExtractor.extract(file3, path);
                    // The restart happens only after extraction returns without throwing.
                    BrowserSettings.restartApp(activity3, false);
                }
                catch (Exception ex) {
                    // Any failure is reported through MiscActionTask mode 20, posted to the UI
                    // thread because this branch runs on the thread started by mode 1.
                    activity3.runOnUiThread(new MiscActionTask(20));
                }
                break;
            }
            default: {
                final MainActivity main = this.activity;
                final File tempfile = this.file;
                Intrinsics.checkNotNullParameter(main, "$main");
                Intrinsics.checkNotNullExpressionValue(tempfile, "tempfile");
                // The file is opened with an empty string as the second argument.
                main.openFile(tempfile, "");
                break;
            }
        }
    }

    public FolderTask(MainActivity activity, File file, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.file = file;
    }
}
