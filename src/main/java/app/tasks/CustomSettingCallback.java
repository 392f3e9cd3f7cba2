/*
 * Stores a string the user entered as a custom setting, prefixed with "Custom=": mode 0 sets the
 * search engine, and any other mode saves the text to a file and sets the user agent.
 */
package app.tasks;

import android.webkit.ValueCallback;

import br.marcelo.monumentbrowser.BrowserSettings;

import java.io.File;

public final class CustomSettingCallback implements ValueCallback {
    public final int mode;

    public CustomSettingCallback(int mode) {
        this.mode = mode;
    }

    @Override
    public final void onReceiveValue(Object obj) {
        // An empty string leaves the current setting untouched in either branch.
        switch (this.mode) {
            case 0:
                String str = (String) obj;
                if (str.length() != 0) {
                    BrowserSettings.setSearchEngine("Custom=" + str);
                    break;
                }
                break;
            default:
                String str2 = (String) obj;
                if (str2.length() != 0) {
                    FileUtils.writeFile(new File(FileUtils.backupRootDir, "CUAfs"), str2);
                    BrowserSettings.setUserAgent("Custom=" + str2);
                    break;
                }
                break;
        }
    }
}
