package br.marcelo.monumentbrowser;

import android.webkit.URLUtil;

import app.tasks.DownloadNameCallback;

/**
 * Runs on a worker thread for each download the WebView offers (DownloadStartListener). It picks
 * a file name and then asks for the final name on the UI thread: blob: URLs are read by the page
 * itself (BlobDownloadCallback), HLS playlists go to the stream downloader, anything else to the
 * download dialog's own choices.
 */
public final class DownloadPromptTask implements Runnable {
    public final MonumentWebView webView;
    public final String userAgent;
    public final String mimeType;
    public final String contentDisposition;
    public final long size;
    public final String url;
    public final String pageUrl;

    public DownloadPromptTask(MonumentWebView webView, String userAgent, String mimeType, String contentDisposition, long size, String url, String pageUrl) {
        this.webView = webView;
        this.userAgent = userAgent;
        this.mimeType = mimeType;
        this.contentDisposition = contentDisposition;
        this.size = size;
        this.url = url;
        this.pageUrl = pageUrl;
    }

    @Override
    public final void run() {
        final MainActivity activity = (MainActivity) webView.getContext();
        final String name = URLUtil.guessFileName(url, contentDisposition, mimeType);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (url.startsWith("blob:")) {
                    // Only the page can read its blob, so it sends the bytes through the JS bridge.
                    activity.showDownloadDialog(name, url, userAgent, new BlobDownloadCallback(webView.tab, url), pageUrl, null, null);
                } else if (mimeType != null && mimeType.toLowerCase().contains("mpegurl") && pageUrl != null) {
                    activity.showDownloadDialog(name, url, userAgent, new DownloadNameCallback(0, activity, pageUrl, url), pageUrl, null, null);
                } else {
                    activity.showDownloadDialog(name, url, userAgent, null, pageUrl, null, null);
                }
            }
        });
    }
}
