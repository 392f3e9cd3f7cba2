/*
 * Runs one of three file jobs chosen by kind. Kind 0 treats the file as a queued-download folder:
 * it reads the URL, PATH and referer files inside, starts DownloadService, then deletes the
 * folder. Folders whose names start with HLS get an m3u8 request; all others get a plain save
 * request. Kind 1 creates the file as an empty marker, and any other kind deletes it. Checked
 * exceptions from sleeping and file I/O leave run through sneakyThrow.
 */
package app.tasks;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import app.util.FileScanner;
import br.marcelo.monumentbrowser.BrowserSettings;
import br.marcelo.monumentbrowser.DownloadUtils;
import br.marcelo.monumentbrowser.downloadService.DownloadService;
import kotlin.jvm.internal.Intrinsics;

import java.io.File;

public final class FileActionTask implements Runnable {
    public final File file;
    public final int kind;

    @Override
    public final void run() {
        try {
            switch (kind) {
                case 0: {
                    File file = (File) this.file;
                    Intrinsics.checkNotNullParameter(file, "$file");
                    // Blocks the calling thread for two seconds before anything in the folder is
                    // read.
                    Thread.sleep(2000L);
                    String name = file.getName();
                    Intrinsics.checkNotNullExpressionValue(name, "file.name");
                    boolean isHls = name.startsWith("HLS");
                    String name2 = file.getName();
                    Intrinsics.checkNotNullExpressionValue(name2, "file.name");
                    File dir;
                    // For HLS folders the destination directory is created if it is missing. It
                    // goes under the custom download location when that setting is on, and under
                    // the public Download directory otherwise.
                    if (name2.startsWith("HLS")) {
                        if (BrowserSettings.isSaveDownloadsOnCustom()) {
                            dir = new File(BrowserSettings.getSaveDownloadsOnCustomValue(), "/Orion/");
                        } else {
                            dir = new File(Environment.getExternalStorageDirectory(), "/Download/Orion/");
                        }
                        if (!dir.exists()) {
                            dir.mkdirs();
                        }
                    } else {
                        if (BrowserSettings.isSaveDownloadsOnCustom()) {
                            DownloadUtils.getOfflineQueueDir();
                        } else {
                            DownloadUtils.getOfflineDir();
                        }
                    }

                    // The job folder holds three files named URL, PATH and referer. Each is read
                    // whole as a string.
                    File urlfile = new File(file, "URL");
                    File pathfile = new File(file, "PATH");
                    File referfile = new File(file, "referer");
                    String url = FileUtils.readFile(urlfile);
                    String path = FileUtils.readFile(pathfile);
                    String referr = FileUtils.readFile(referfile);
                    if (!isHls) { // not m3u8
                        Intent intent = new Intent(FileScanner.instance, DownloadService.class);
                        intent.setAction("SAVE_HISTORY");
                        intent.putExtra("url", url);
                        // A referer stored as the literal text null is treated as absent, so no
                        // Referer extra is sent.
                        if (!referr.equals("null")) {
                            intent.putExtra("Referer", referr);
                        }
                        intent.putExtra("dlfile", path);
                        FileScanner.instance.getApplicationContext().startService(intent);
                        // The folder is deleted only after startService returns, so the job is
                        // consumed once it has been handed to the service.
                        FileUtils.deleteRecursively(file);
                    } else { // m3u8

                        String streamUrl = url;
                        Intrinsics.checkNotNullExpressionValue(streamUrl, "url");
                        // In the HLS request the referer text is sent under the token extra
                        // instead of Referer. A stored text null is not filtered out on this path.
                        String token = referr;
                        Intrinsics.checkNotNullExpressionValue(token, "referrer");
                        File target = new File(path);
                        Context context = FileScanner.instance;
                        Intrinsics.checkNotNullExpressionValue(context, "DefaultActivity");
                        Intent hlsIntent = new Intent(context, DownloadService.class);
                        hlsIntent.setAction(".m3u8");
                        hlsIntent.putExtra("url", streamUrl);
                        hlsIntent.putExtra("token", token);
                        // The path sent to the service is whatever FileUtils.uniqueFile returns
                        // for the stored PATH, not the PATH text itself.
                        hlsIntent.putExtra("dlfile", FileUtils.uniqueFile(target).getPath());
                        context.getApplicationContext().startService(hlsIntent);
                        // As above, the folder is removed only after the service start call
                        // returns, so a failure before it keeps the job.
                        FileUtils.deleteRecursively(file);
                    }
                    return;
                }
                case 1: {
                    File f = (File) this.file;
                    Intrinsics.checkNotNullParameter(f, "$saveToken");
                    // createNewFile leaves an existing file untouched.
                    f.createNewFile();
                    return;
                }
                default:
                    File f = (File) this.file;
                    Intrinsics.checkNotNullParameter(f, "$saveToken");
                    // Any kind other than 0 and 1 deletes the file.
                    f.delete();
            }
        } catch (Throwable thrown) {
            // Every Throwable leaves run unwrapped, including InterruptedException from the sleep
            // and IOException from createNewFile, even though Runnable.run declares none.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * The kind selects the job in run. The file is the download folder for kind 0 and the marker
     * file for the other kinds.
     */
    public FileActionTask(File file, int n) {
        this.kind = n;
        this.file = file;
    }

    // Rethrows checked exceptions without wrapping them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so the original throwable propagates unchanged. The
        // RuntimeException return type only lets callers write throw in front of the call.
        throw (T) thrown;
    }
}
