/*
 * Opens an image viewer for a page image in two hops. Mode 0 can run on any thread and posts a
 * mode-1 copy of itself to the activity's UI thread. Mode 1 closes any image viewer that is
 * already open, then opens a new one with the name, full-size URL, thumbnail URL and page URL.
 */
package app.tasks;

import br.marcelo.monumentbrowser.MainActivity;
import kotlin.jvm.internal.Intrinsics;

public final class PageOpenTask implements Runnable {
   public final int mode;
   public final MainActivity activity;
   public final String name;
   public final String xresUrl;
   public final String thumbUrl;
   public final String pageUrl;

   @Override
   public final void run() {
      switch(this.mode) {
      case 0:
         MainActivity owner = this.activity;
         String name = this.name;
         String xresUrl = this.xresUrl;
         String thumbUrl = this.thumbUrl;
         String pageUrl = this.pageUrl;
         Intrinsics.checkNotNullParameter(owner, "this$0");
         Intrinsics.checkNotNullParameter(name, "$name");
         Intrinsics.checkNotNullParameter(xresUrl, "$xresUrl");
         // thumbUrl is not null-checked and is passed on as it is.
         Intrinsics.checkNotNullParameter(pageUrl, "$pageUrl");
         owner.runOnUiThread(new PageOpenTask(owner, name, xresUrl, thumbUrl, pageUrl, 1));
         return;
      default:
         owner = this.activity;
         name = this.name;
         xresUrl = this.xresUrl;
         thumbUrl = this.thumbUrl;
         pageUrl = this.pageUrl;
         Intrinsics.checkNotNullParameter(owner, "this$0");
         Intrinsics.checkNotNullParameter(name, "$name");
         Intrinsics.checkNotNullParameter(xresUrl, "$xresUrl");
         Intrinsics.checkNotNullParameter(pageUrl, "$pageUrl");
         // Closing first means a second request replaces the open viewer instead of stacking a
         // second one on top of it.
         if (owner.imageViewer != null) {
            owner.closeImageViewer();
         }

         MainActivity.openImageViewer(owner, name, xresUrl, thumbUrl, null, pageUrl, 64);
      }
   }

   /**
    * Arguments map by position, not by parameter name: the second becomes name, the third xresUrl,
    * the fourth thumbUrl and the fifth pageUrl.
    */
   public PageOpenTask(MainActivity mainActivity, String item, String name, String url, String pageUrl, int mode) {
      this.mode = mode;
      this.activity = mainActivity;
      this.name = item;
      this.xresUrl = name;
      this.thumbUrl = url;
      this.pageUrl = pageUrl;
   }
}
