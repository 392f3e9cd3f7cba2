/*
 * Performs one settings or maintenance action chosen by the code. Codes 1 to 13 set the value
 * passed to setAdbrPrhl, 14 empties the image cache directory, and 15 and 16 call static WebView
 * switches. Codes 26 to 28 and the default case manage marker files under FileUtils.backupRootDir
 * or its parent. Code 25 does no work itself but starts a new thread that runs code 26.
 */
package app.tasks;

import android.webkit.WebView;

import br.marcelo.monumentbrowser.BrowserSettings;

import java.io.File;

public final class MiscActionTask implements Runnable {
    public final int action;

    public MiscActionTask(int action) {
        this.action = action;
    }

    @Override
    public final void run() {
        int action = this.action;
        File[] files;
        switch (action) {
            case 0:
                // Action 0 passes one fixed string holding a name and a search URL prefix.
                BrowserSettings.setSearchEngine("Ecosia=https://www.ecosia.org/search?q=");
                break;
            case 1:
                // Codes do not map to values in order: e.g. 2 gives 7, 4 gives 13, and both 6 and
                // 13 give 2.
                BrowserSettings.setAdbrPrhl(0);
                break;
            case 2:
                BrowserSettings.setAdbrPrhl(7);
                break;
            case 3:
                BrowserSettings.setAdbrPrhl(8);
                break;
            case 4:
                BrowserSettings.setAdbrPrhl(13);
                break;
            case 5:
                BrowserSettings.setAdbrPrhl(1);
                break;
            case 6:
                BrowserSettings.setAdbrPrhl(2);
                break;
            case 7:
                BrowserSettings.setAdbrPrhl(3);
                break;
            case 8:
                BrowserSettings.setAdbrPrhl(4);
                break;
            case 9:
                BrowserSettings.setAdbrPrhl(5);
                break;
            case 10:
                BrowserSettings.setAdbrPrhl(6);
                break;
            case 11:
                BrowserSettings.setAdbrPrhl(10);
                break;
            case 12:
                BrowserSettings.setAdbrPrhl(11);
                break;
            case 13:
                BrowserSettings.setAdbrPrhl(2);
                break;
            case 14:

                try {
                    // listFiles returns null when the directory cannot be listed. The outer catch
                    // then absorbs the NullPointerException from files.length, and a failed delete
                    // of one file does not stop the rest.
                    files = FileUtils.imageCacheDir.listFiles();
                    int length = files.length;
                    for (int i = 0; i < length; ++i) {
                        File file = files[i];

                        try {
                            file.delete();
                        } catch (Exception ignored) {
                        }
                    }
                } catch (Exception ignored) {
                }
                break;
            case 15:
                WebView.setWebContentsDebuggingEnabled(false);
                break;
            case 16:
                WebView.enableSlowWholeDocumentDraw();
                break;
            case 20:
                break;
            case 21:
                break;
            case 22:
                break;
            case 23:
            case 24:
                break;
            case 25:
                // Action 25 hands the work to a new thread running action 26, so the marker file
                // is written off the calling thread.
                Thread t = new Thread(new MiscActionTask(26));
                t.start();
                break;
            case 26:
                BrowserSettings.floatingTabNoticeSeen = true;

                try {
                    // The "popxntc" marker in backupRootDir goes with floatingTabNoticeSeen. A failed
                    // create leaves only the in-memory flag set.
                    new File(FileUtils.backupRootDir, "popxntc").createNewFile();
                } catch (Exception ignored) {
                }
                break;
            case 27:
                try {
                    // Action 27 sets superCacheEnabled and creates ".sprcx" only if it is absent;
                    // FlagFileTask action 4 reverses both.
                    BrowserSettings.superCacheEnabled = true;
                    File f = new File(FileUtils.backupRootDir, ".sprcx");

                    if (!f.exists()) {
                        f.createNewFile();
                    }
                } catch (Exception ignored) {
                }
                break;
            case 28:
                try {
                    // Action 28 creates "sslUnsecure" in the parent of backupRootDir. Every code
                    // not matched above, including 17 to 19 and anything above 28, deletes it.
                    new File(FileUtils.backupRootDir.getParentFile(), "sslUnsecure").createNewFile();
                } catch (Exception ignored) {
                }
                break;
            default:
                try {
                    new File(FileUtils.backupRootDir.getParentFile(), "sslUnsecure").delete();
                } catch (Exception ignored) {
                }
        }
    }
}
