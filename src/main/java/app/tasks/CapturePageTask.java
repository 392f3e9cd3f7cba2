/*
 * Takes a snapshot of a tab's WebView and saves it to a file. run() may be called from any thread:
 * it posts to the tab activity's UI thread, where capturePicture is called, and then starts a new
 * thread that runs PictureSaveTask with the picture, the target file and the finish callback.
 */
package app.tasks;

import android.graphics.Picture;

import br.marcelo.monumentbrowser.BrowserTab;

import java.io.File;

public final class CapturePageTask implements Runnable {

    public final BrowserTab tab;
    public final Runnable callback;
    public final File file;

    public CapturePageTask(BrowserTab tab, File targetFile, ToastTask onFinished) {
        this.tab = tab;
        this.file = targetFile;
        this.callback = onFinished;
    }

    @Override
    public final void run() {
        tab.activity.runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                BrowserTab tab = CapturePageTask.this.tab;
                File file = CapturePageTask.this.file;
                Runnable callback = CapturePageTask.this.callback;
                tab.getClass();
                // Any exception from the capture or from starting the thread is swallowed, so a
                // failed capture ends silently and starts no save thread.
                try {
                    Picture picture = tab.webView.capturePicture();
                    new Thread(new PictureSaveTask(picture, file, callback)).start();
                } catch (Exception e) {
                }
            }
        });
    }
}
