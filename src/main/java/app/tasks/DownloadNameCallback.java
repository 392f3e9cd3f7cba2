/*
 * Takes the name the user typed and builds a target file in the activity's download directory. It
 * then starts DownloadService with the URL, a referrer under the "token" extra and the target path
 * under "dlfile". Modes 0 and 1 run the same steps and differ only in the labels of their null
 * checks. If the resolved file already exists, a message asks for another name and no service is
 * started.
 */
package app.tasks;

import android.content.Intent;
import android.webkit.ValueCallback;

import app.layout.PopupDialog;
import br.marcelo.monumentbrowser.BrowserTab;
import br.marcelo.monumentbrowser.MainActivity;
import br.marcelo.monumentbrowser.downloadService.DownloadService;

import java.io.File;

import kotlin.jvm.internal.Intrinsics;

/**
 * Receives the chosen file name and starts a DownloadService job with action ".m3u8". Modes 0
 * and 1 take the referrer as a String from source. Any other mode takes a BrowserTab and uses its
 * current page as referrer.
 */
public final class DownloadNameCallback implements ValueCallback {
    public final MainActivity activity;
    public final String url;
    public final Object source;
    /**
     * Chosen at construction. It also decides whether source must be a String or a BrowserTab,
     * because each branch casts source without checking, so a mismatched pair throws
     * ClassCastException.
     */
    public final int mode;

    public DownloadNameCallback(int mode, MainActivity activity, Object source, String url) {
        this.mode = mode;
        this.activity = activity;
        this.url = url;
        this.source = source;
    }

    @Override
    public final void onReceiveValue(Object value) {
        switch (this.mode) {
            case 0:
                MainActivity act = this.activity;
                String url = this.url;
                String referrer = (String) this.source;
                String name = (String) value;
                // Each Intrinsics check throws NullPointerException when its value is null, so a
                // missing activity, URL, referrer or name stops the callback before any file work.
                Intrinsics.checkNotNullParameter(act, "this$0");
                Intrinsics.checkNotNullParameter(url, "$xresUrl");
                Intrinsics.checkNotNullParameter(referrer, "$referrer");
                File newFile = act.getDownloadDir();
                Intrinsics.checkNotNullExpressionValue(name, "it");
                // "/" is stripped so the name stays a single entry inside the download directory,
                // e.g. "a/b.ts" becomes "ab.ts". The result then goes through
                // FileUtils.uniqueFile.
                newFile = FileUtils.uniqueFile(new File(newFile, name.replace("/", "")));

                // The existence check runs on the file that uniqueFile returned. Only when that
                // file exists does the user see the message, and the method returns without
                // starting a download.
                if (newFile.exists()) {
                    PopupDialog.showMessage("File name already exists, choose another", act.rootLayout);
                    return;
                }

                Intent intent8 = new Intent(act, DownloadService.class);
                intent8.setAction(".m3u8");
                intent8.putExtra("url", url);
                intent8.putExtra("token", referrer);
                // uniqueFile is applied a second time to the already resolved file, and that path
                // is what the service receives as "dlfile".
                intent8.putExtra("dlfile", FileUtils.uniqueFile(newFile).getPath());
                act.getApplicationContext().startService(intent8);
                return;
            case 1:
                MainActivity activity = this.activity;
                String hlsUrl = this.url;
                String hlsReferrer = (String) this.source;
                String it = (String) value;
                Intrinsics.checkNotNullParameter(activity, "$this_run");
                Intrinsics.checkNotNullParameter(hlsUrl, "$xresUrl");
                Intrinsics.checkNotNullParameter(hlsReferrer, "$referrer");
                File file = activity.getDownloadDir();
                Intrinsics.checkNotNullExpressionValue(it, "it");
                file = FileUtils.uniqueFile(new File(file, it.replace("/", "")));

                if (file.exists()) {
                    PopupDialog.showMessage("File name already exists, choose another", activity.rootLayout);
                    return;
                }

                Intent intent = new Intent(activity, DownloadService.class);
                intent.setAction(".m3u8");
                intent.putExtra("url", hlsUrl);
                intent.putExtra("token", hlsReferrer);
                intent.putExtra("dlfile", FileUtils.uniqueFile(file).getPath());
                activity.getApplicationContext().startService(intent);
                return;
            default:
                MainActivity activity2 = this.activity;
                String src = this.url;
                BrowserTab bt = (BrowserTab) this.source;
                String name2 = (String) value;
                Intrinsics.checkNotNullParameter(activity2, "this$0");
                Intrinsics.checkNotNullParameter(src, "$src");
                Intrinsics.checkNotNullParameter(bt, "$tab");
                File newDir2 = activity2.getDownloadDir();
                // The name is used as received. Unlike modes 0 and 1, its "/" characters are not
                // removed.
                File file2 = FileUtils.uniqueFile(new File(newDir2, name2));

                if (file2.exists()) {
                    PopupDialog.showMessage("File name already exists, choose another", activity2.rootLayout);
                    return;
                }

                // Here the referrer is read from the tab's WebView when the name arrives, not when
                // the callback was built. Intrinsics.checkNotNull throws if the page has no URL.
                String referrer2 = bt.webView.getUrl();
                Intrinsics.checkNotNull(referrer2);
                Intent intent2 = new Intent(activity2, DownloadService.class);
                intent2.setAction(".m3u8");
                intent2.putExtra("url", src);
                intent2.putExtra("token", referrer2);
                intent2.putExtra("dlfile", FileUtils.uniqueFile(file2).getPath());
                activity2.getApplicationContext().startService(intent2);
        }

    }
}
