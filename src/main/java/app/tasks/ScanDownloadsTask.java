/*
 * Does two unrelated jobs, chosen by constructor. The String constructor (mode 0) lists
 * FileUtils.bookmarksDir in descending name order and posts one FileItemTask per entry to the UI
 * thread. It sleeps 80 ms before each entry, so it must not run on the UI thread, and it stops
 * early if the activity's historyContainer becomes null. The ObjectRef constructor (mode 1) saves
 * a download thread count to the dlthreads file under backupRootDir and shows a popup warning when
 * the count exceeds 19.
 */
package app.tasks;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.layout.PopupDialog;
import br.marcelo.monumentbrowser.MainActivity;
import br.marcelo.monumentbrowser.R;
import kotlin.jvm.internal.Intrinsics;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;

public final class ScanDownloadsTask implements Runnable {
   public final int mode;
   public final MainActivity activity;
   public final int count;
   public final Serializable payload;

   @Override
   public final void run() {
      MainActivity owner;
      switch(this.mode) {
      case 0:
         owner = this.activity;
         String today = (String)this.payload;
         int count = this.count;
         Intrinsics.checkNotNullParameter(owner, "this$0");
         Intrinsics.checkNotNullParameter(today, "$today");

         try {
            // A missing bookmarksDir gives null here. The exception that follows is caught below,
            // and the scan ends silently.
            File[] dblist = FileUtils.bookmarksDir.listFiles();

            // File sorts by path name, so numeric day names of the same length sort by value.
            // After the reversal below, the highest name comes first.
            Arrays.sort(dblist);
            Intrinsics.checkNotNullExpressionValue(dblist, "dblist");

            // reverses the sorted list in place by swapping from both ends
            int last = dblist.length / 2 - 1;
            if (last >= 0) {
               int s = dblist.length - 1;
               int i = 0;

               while(true) {
                  File tmp = dblist[i];
                  dblist[i] = dblist[s];
                  dblist[s] = tmp;
                  --s;

                  // Swaps stop at the middle. With 5 entries, last is 1, so pairs (0,4) and (1,3)
                  // are swapped and index 2 stays in place.
                  if (i == last) {
                     break;
                  }

                  ++i;
               }
            }

            for (File file : dblist) {
               Intrinsics.checkNotNullExpressionValue(file, "dblist");

               // Checked before each entry, so the scan stops once the history container has been
               // cleared.
               if (owner.historyContainer == null) {
                  return;
               }

               DateTitleProvider provider = new DateTitleProvider(file, today, owner);

               try {
                  // Each entry waits 80 ms before posting, so 100 entries take at least 8 seconds.
                  Thread.sleep(80L);
               } catch (Exception e) {
               }

               // Directories always pass. Plain files under 10 bytes, such as a 9-byte file, are
               // skipped.
               if (!file.isFile() || file.length() >= 10L) {
                  owner.runOnUiThread(new FileItemTask(owner, provider, count, file));
               }
            }
         } catch (Exception e) {
         }
         return;

      default:
         owner = this.activity;
         count = this.count;
         kotlin.jvm.internal.Ref.ObjectRef holder = (kotlin.jvm.internal.Ref.ObjectRef)this.payload;
         Intrinsics.checkNotNullParameter(owner, "this$0");
         Intrinsics.checkNotNullParameter(holder, "$NavigationModeBox");
         // A count over 19, such as 20, shows the advice message, but the count is still saved
         // below.
         if (count > 19) {
            String advice = owner.getString(R.string.maxdownloads_advice);
            ConstraintLayout root = owner.rootLayout;
            Intrinsics.checkNotNull(root);
            PopupDialog.showMessage(advice, root);
         }

         File dir = FileUtils.backupRootDir;
         File threadsFile = new File(dir, "dlthreads");
         // Written as decimal text, so a count of 4 becomes the file content "4".
         String value = "" + count;
         FileUtils.writeFile(threadsFile, value);
      }
   }

   public ScanDownloadsTask(int count, MainActivity activity, kotlin.jvm.internal.Ref.ObjectRef payload) {
      this.mode = 1;
      this.activity = activity;
      this.count = count;
      this.payload = payload;
   }

   /**
    * Mode 0: the payload is today's string, handed to each DateTitleProvider, and count is passed
    * to each FileItemTask.
    */
   public ScanDownloadsTask(MainActivity activity, String payload, int count) {
      this.mode = 0;
      this.activity = activity;
      this.payload = payload;
      this.count = count;
   }
}
