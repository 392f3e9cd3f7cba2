/*
 * Applies one settings change chosen by the action code. Codes 0 and 1 create or delete the
 * "wvWholeDraw" marker in the parent of backupRootDir. Codes 4 to 6 pair a static BrowserSettings
 * flag with a marker file in backupRootDir, and the rest call BrowserSettings setters. Codes below
 * 0 or above 8 do nothing.
 */
package app.tasks;

import br.marcelo.monumentbrowser.BrowserSettings;

import java.io.File;

public final class FlagFileTask implements Runnable {
    public final int action;

    public FlagFileTask(int action) {
        this.action = action;
    }

    @Override
    public final void run() {
        switch(action) {
            case 0:
                try {
                    new File(FileUtils.backupRootDir.getParentFile(), "wvWholeDraw").createNewFile();
                } catch (Exception ignored) {
                }
                return;
            case 1:
                try {
                    new File(FileUtils.backupRootDir.getParentFile(), "wvWholeDraw").delete();
                } catch (Exception ignored) {
                }
                return;
            case 2:
                BrowserSettings.setBlockImages(true);
                return;
            case 3:
                BrowserSettings.setBlockImages(false);
                return;
            case 4:
                try {
                    // Action 4 only turns super cache off and deletes ".sprcx"; turning it on is
                    // action 27 in MiscActionTask.
                    BrowserSettings.superCacheEnabled = false;
                    new File(FileUtils.backupRootDir, ".sprcx").delete();
                } catch (Exception ignored) {
                }
                return;
            case 5:
                try {
                    // Action 5 sets antisocialEnabled before creating ".olwa", so the flag stays
                    // set even if the file cannot be created. Action 6 clears both.
                    BrowserSettings.antisocialEnabled = true;
                    File f = new File(FileUtils.backupRootDir, ".olwa");

                    if (!f.exists()) {
                        try {
                            f.createNewFile();
                        } catch (Exception ignored) {
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;
            case 6:
                BrowserSettings.antisocialEnabled = false;
                File file = new File(FileUtils.backupRootDir, ".olwa");
                try {
                    file.delete();
                } catch (Exception ignored) {
                }
                return;
            case 7:
                BrowserSettings.setBypassAmp(true);
                return;
            case 8:
                BrowserSettings.setBypassAmp(false);
        }
    }
}
