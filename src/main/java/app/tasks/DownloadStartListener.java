/*
 * Handles WebView download requests by reading the view's current page URL and passing it, with
 * the request's URL, agent, MIME type, disposition and size, to a DownloadPromptTask on a new
 * thread.
 */
package app.tasks;

import android.webkit.DownloadListener;

import br.marcelo.monumentbrowser.DownloadPromptTask;
import br.marcelo.monumentbrowser.MonumentWebView;

/**
 * Download listener for webView.
 */
public final class DownloadStartListener implements DownloadListener {
   public final MonumentWebView browser;

   public DownloadStartListener(MonumentWebView webView) {
      this.browser = webView;
   }

   public final void onDownloadStart(String url, String agent, String contentDisposition, String mimeType, long the_size) {

      MonumentWebView self = this.browser;
      String pageUrl = self.getUrl();

      // launch download
      Thread thread = new Thread(new DownloadPromptTask(self, agent, mimeType, contentDisposition, the_size, url, pageUrl));
      thread.start();
   }
}
