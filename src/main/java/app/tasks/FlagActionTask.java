/*
 * Runs one settings change chosen by the action code. The change goes either through a
 * BrowserSettings setter or by setting a static BrowserSettings flag and creating or deleting a
 * marker file under FileUtils.backupRootDir or its parent. Marker file failures are swallowed, so
 * a flag can change in memory while the file on disk does not. Codes 23 to 28, and any code not
 * listed, pick the value passed to setAdbrSwipeRight.
 */
package app.tasks;

import br.marcelo.monumentbrowser.BrowserSettings;

import java.io.File;

public final class FlagActionTask implements Runnable {
    public final int action;

    public FlagActionTask(int action) {
        this.action = action;
    }

    @Override
    public final void run() {
        switch (action) {
            case 0: {
                return;
            }
            case 1: {
                return;
            }
            case 2: {
                try {
                    // Action 2 waits 50 ms and then ends the whole process with System.exit(0). An
                    // interrupt during the wait is rethrown as RuntimeException, so the exit does
                    // not happen.
                    Thread.sleep(50L);
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }

                System.exit(0);
                return;
            }
            case 3: {
                return;
            }
            case 4: {
                return;
            }
            case 5: {
                return;
            }
            case 6: {
                BrowserSettings.setAllowLocationDialog(false);
                return;
            }
            case 7: {
                // Actions 7 and 8 are a pair: 7 sets popupBlocked and creates "pop" in
                // backupRootDir, and 8 clears the flag and deletes that file.
                BrowserSettings.popupBlocked = true;

                try {
                    new File(FileUtils.backupRootDir, "pop").createNewFile();
                } catch (Exception ignored) {
                }
                return;
            }
            case 8: {
                BrowserSettings.popupBlocked = false;
                new File(FileUtils.backupRootDir, "pop").delete();
                return;
            }
            case 9: {
                BrowserSettings.popoutBlocked = false;
                // "popout" lives in the parent of backupRootDir, not in backupRootDir itself like
                // "pop".
                new File(FileUtils.backupRootDir.getParentFile(), "popout").delete();
                return;
            }
            case 10: {
                // The marker works the other way round here: enabling auto PiP (10) deletes
                // "autoPipPrefs" and disabling it (11) creates the file, so the file's presence
                // stands for the disabled state.
                BrowserSettings.autoPipEnabled = true;
                File f = new File(FileUtils.backupRootDir, "autoPipPrefs");

                if (f.exists()) {
                    f.delete();
                }
                return;
            }
            case 11: {
                BrowserSettings.autoPipEnabled = false;
                File f = new File(FileUtils.backupRootDir, "autoPipPrefs");

                if (!f.exists()) {
                    try {
                        f.createNewFile();
                    } catch (Exception ignored) {
                    }
                }
                return;
            }
            case 12: {
                BrowserSettings.setJavaScriptEnabled(true);
                return;
            }
            case 13: {
                BrowserSettings.setJavaScriptEnabled(false);
                return;
            }
            case 14: {

                try {
                    // The flag is set before the file work inside the same try, so it stays
                    // changed even if createNewFile throws.
                    BrowserSettings.historyDisabled = true;
                    File f = new File(FileUtils.backupRootDir, ".disablehistory");

                    if (!f.exists()) {
                        f.createNewFile();
                    }
                } catch (Exception ignored) {
                }
                return;
            }
            case 15: {

                try {
                    BrowserSettings.historyDisabled = false;
                    File f = new File(FileUtils.backupRootDir, ".disablehistory");
                    f.delete();
                } catch (Exception ignored) {
                }
                return;
            }
            case 16: {
                BrowserSettings.setCookieBlocking(true);
                return;
            }
            case 17: {
                BrowserSettings.setCookieBlocking(false);
                return;
            }
            case 18: {
                BrowserSettings.setSaveDownloadsOnCustom(false);
                return;
            }
            case 19: {

                try {
                    // Action 19 deletes "VERSION" from pagesDir, ignoring any failure, and then
                    // turns off the first ad block list.
                    new File(FileUtils.pagesDir, "VERSION").delete();
                } catch (Exception ignored) {
                }

                try {
                    FileUtils.backupRootDir.getParentFile();
                } catch (Exception ignored) {
                }

                BrowserSettings.setAdBlockList1(false);
                return;
            }
            case 20: {
                return;
            }
            case 21: {
                return;
            }
            case 22: {
                return;
            }
            case 23: {
                // Values do not follow the action order: 23 gives 0, 24 gives 13, and 25 to 28
                // give 1 to 4.
                BrowserSettings.setAdbrSwipeRight(0);
                return;
            }
            case 24: {
                BrowserSettings.setAdbrSwipeRight(13);
                return;
            }
            case 25: {
                BrowserSettings.setAdbrSwipeRight(1);
                return;
            }
            case 26: {
                BrowserSettings.setAdbrSwipeRight(2);
                return;
            }
            case 27: {
                BrowserSettings.setAdbrSwipeRight(3);
                return;
            }
            case 28: {
                BrowserSettings.setAdbrSwipeRight(4);
                return;
            }
        }

        // Reached by every action without its own case, e.g. 29 or -1, which all set 5.
        BrowserSettings.setAdbrSwipeRight(5);
    }
}
