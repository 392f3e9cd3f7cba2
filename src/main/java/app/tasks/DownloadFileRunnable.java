/*
 * Runs one of two download paths, chosen by which constructor built the object. Mode 0 registers a
 * download entry for a file in the activity's download folder. Mode 1 fetches the file itself into
 * the cache directory with cookies and the browser user agent, then posts a FolderTask to the UI
 * thread. The file name or address travels in a Kotlin Ref.ObjectRef whose element is read only
 * when run executes, so a value set after construction is the one used.
 */
package app.tasks;

import android.net.Uri;
import android.webkit.CookieManager;
import android.webkit.URLUtil;

import br.marcelo.monumentbrowser.BrowserSettings;
import br.marcelo.monumentbrowser.DownloadUtils;
import br.marcelo.monumentbrowser.MainActivity;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

import java.io.File;

public final class DownloadFileRunnable implements Runnable {
    /**
     * Set only by the constructors: 0 from the activity-first one, 1 from the url-first one; run
     * treats any non-zero value as mode 1.
     */
    public final int mode;
    public final MainActivity activity;
    public final Ref.ObjectRef name;
    public final String url;
    public final String referrer;

    public DownloadFileRunnable(MainActivity activity, Ref.ObjectRef name, String url, String referrer) {
        this.mode = 0;
        this.activity = activity;
        this.name = name;
        this.url = url;
        this.referrer = referrer;
    }

    public DownloadFileRunnable(String url, Ref.ObjectRef name, MainActivity activity, String referrer) {
        this.mode = 1;
        this.url = url;
        this.name = name;
        this.activity = activity;
        this.referrer = referrer;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                MainActivity activity1 = this.activity;
                Ref.ObjectRef name1 = this.name;
                String xresUrl1 = this.url;
                String referrer1 = this.referrer;

                Intrinsics.checkNotNullParameter(activity1, "$this_run");
                Intrinsics.checkNotNullParameter(name1, "$name");
                Intrinsics.checkNotNullParameter(xresUrl1, "$xresUrl");
                Intrinsics.checkNotNullParameter(referrer1, "$referrer");

                // The cast throws ClassCastException if element is not a String; a null element is
                // passed on to sanitizeFileName unchanged.
                String fileName = (String) name1.element;
                File outputFile = new File(
                        activity1.getDownloadDir(),
                        MainActivity.sanitizeFileName(fileName)
                );

                DownloadUtils.createDownloadEntry(
                        outputFile.getPath(),
                        xresUrl1,
                        referrer1,
                        true
                );
                return;

            default:
                String url2 = this.url;
                Ref.ObjectRef xurl2 = this.name;
                MainActivity main2 = this.activity;
                String referer2 = this.referrer;

                Intrinsics.checkNotNullParameter(url2, "$url");
                Intrinsics.checkNotNullParameter(xurl2, "$xurl");
                Intrinsics.checkNotNullParameter(main2, "$main");
                Intrinsics.checkNotNullParameter(referer2, "$referer");

                // Any exception in this block is swallowed, so a failed download posts no
                // FolderTask and reports nothing.
                try {
                    // Cookies are looked up for url, while the bytes are fetched from the address
                    // in name.element; the two can differ.
                    String cookies = CookieManager.getInstance().getCookie(url2);
                    String agent = BrowserSettings.UserAgent.userAgent;
                    Uri uri = Uri.parse((String) xurl2.element);
                    String type = main2.getContentResolver().getType(uri);
                    // The type from the content resolver may be null; guessFileName uses it, when
                    // present, to help pick an extension.
                    String rawName = URLUtil.guessFileName((String) xurl2.element, null, type);

                    File tmp = FileUtils.uniqueFile(new File(main2.getCacheDir(), rawName));
                    tmp.createNewFile();

                    FileUtils.downloadWithHeaders(
                            tmp,
                            (String) xurl2.element,
                            referer2,
                            cookies,
                            agent
                    );

                    // Deletion is deferred to JVM exit, so the file remains for the FolderTask
                    // queued next.
                    tmp.deleteOnExit();
                    FolderTask task = new FolderTask(main2, tmp, 3);
                    main2.runOnUiThread(task);

                } catch (Exception ignored) {
                }
                return;
        }
    }
}
