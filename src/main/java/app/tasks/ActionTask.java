/*
 * Runs one of many browser actions chosen by taskId, so a single Runnable class can serve both
 * background threads and UI-thread callbacks of the activity. Each typed constructor fixes the id
 * and stores its arguments in the extra fields in its own order, and the matching case in run()
 * casts them back and null-checks them, so a field's meaning changes from case to case. Some cases
 * hand work on: case 3 reads a saved favorite from files and then posts a case 5 task through
 * runOnUiThread to fill the view, and case 0 and the default case start new threads. Any
 * Throwable, checked ones included, leaves run() unchanged through sneakyRethrow.
 */
package app.tasks;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.webkit.CookieManager;
import android.widget.LinearLayout;

import br.marcelo.monumentbrowser.BrowserSettings;
import br.marcelo.monumentbrowser.BrowserTab;
import br.marcelo.monumentbrowser.DownloadState;
import br.marcelo.monumentbrowser.DownloadUtils;
import br.marcelo.monumentbrowser.MainActivity;
import br.marcelo.monumentbrowser.PageView;
import br.marcelo.monumentbrowser.Notifier.HlsDownload;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import app.layout.Dimens;
import app.layout.PopupDialog;
import app.layout.SettingsRow;
import app.layout.TouchLabelLayout;
import app.model.LinkInfo;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;

public final class ActionTask implements Runnable {
  /**
   * Selects the branch of run(); the TabPopup constructor sets 13, which has no case and so runs
   * the default branch, as would any id outside 0 to 12.
   */
  public final int taskId;
  /**
   * These fields carry no fixed meaning: a constructor picks which argument goes where, and the
   * case for its id must cast each field back to that same type, or run() throws
   * ClassCastException.
   */
  public final Object extraC;
  public final Object extraD;
  public final Object extraE;
  public final Object extraF;
  public final Object extraG;

  /**
   * Takes the id from the caller and stores first in extraE, file in extraG, second in extraF,
   * callback in extraD and third in extraC, so callers must pass values in the slots the chosen
   * case reads.
   */
  public ActionTask(Object first, File file, Object second, KeyEvent.Callback callback, Object third, int taskId) {
    this.taskId = taskId;
    this.extraE = first;
    this.extraG = file;
    this.extraF = second;
    this.extraD = callback;
    this.extraC = third;
  }

  @Override
  public final void run() {
    // One try around the whole switch lets checked exceptions, such as InterruptedException from
    // Thread.sleep, escape run() through sneakyRethrow.
    try {
      switch (taskId) {
        case 0: {
          String url = (String) extraE;
          File file = (File) extraG;
          String referer = (String) extraF;
          MainActivity context = (MainActivity) extraD;
          DownloadState contentDownloading = (DownloadState) extraC;
          Intrinsics.checkNotNullParameter(url, "$url");
          Intrinsics.checkNotNullParameter(file, "$file");
          Intrinsics.checkNotNullParameter(referer, "$referer");
          Intrinsics.checkNotNullParameter(context, "$context");
          Intrinsics.checkNotNullParameter(contentDownloading, "$contentDownloading");
          // Case 0 builds the HLS download controller from the URL, target file, referer, activity
          // and download state, then starts it on its own thread.
          HlsDownload controller = new HlsDownload(url, file, referer, context, contentDownloading);
          // The thread count comes from settings and is clamped to at least 1, so a setting of 0
          // or a negative value still gives one thread.
          if ((controller.threadCount = BrowserSettings.getDownloadThreads()) < 1) {
            controller.threadCount = 1;
          }
          // Starting a separate thread lets run() return at once instead of blocking while the
          // download runs.
          new Thread(new HlsDownloadTask(controller, 0)).start();
          return;
        }
        case 1: {
          Function0 downloadProgress = (Function0) extraE;
          DownloadState status = (DownloadState) extraC;
          Ref.LongRef fileSize = (Ref.LongRef) extraF;
          Ref.ObjectRef fileSizeInMb = (Ref.ObjectRef) extraG;
          MainActivity context = (MainActivity) extraD;
          Intrinsics.checkNotNullParameter(downloadProgress, "$DownloadProgress");
          Intrinsics.checkNotNullParameter(status, "$status");
          Intrinsics.checkNotNullParameter(fileSize, "$filesize");
          Intrinsics.checkNotNullParameter(fileSizeInMb, "$fileSizeinMb");
          Intrinsics.checkNotNullParameter(context, "$context");
          // Case 1 reads the current byte count from the supplied function and pushes it to the
          // download state; the label joins the formatted progress, " - ", and the total size text
          // held in fileSizeInMb.
          long progress = ((Number) downloadProgress.invoke()).longValue();
          status.updateProgressOnUi(fileSize.element, progress,
              DownloadUtils.formatSize(progress) + " - " + (String) fileSizeInMb.element, false, context, true);
          return;
        }
        case 2: {
          MainActivity.PartState state = (MainActivity.PartState) extraF;
          Ref.ObjectRef artifact = (Ref.ObjectRef) extraG;
          String url = (String) extraE;
          HlsDownload.HlsSource hls = (HlsDownload.HlsSource) extraD;
          HlsDownload controller = (HlsDownload) extraC;
          Intrinsics.checkNotNullParameter(state, "$operationStatus");
          Intrinsics.checkNotNullParameter(artifact, "$artifact");
          Intrinsics.checkNotNullParameter(url, "$url");
          Intrinsics.checkNotNullParameter(hls, "$HLS");
          // Case 2 fetches one part of an HLS download, optionally a byte range, into the file
          // held by artifact, and reports through state.
          Intrinsics.checkNotNullParameter(controller, "this$0");
          // Up to 100 attempts, waiting 2 seconds after each failure
          int attempt = 0;
          // The pre-increment makes the attempts run 1 through 100, so there are exactly 100 tries
          // before the loop gives up.
          while (++attempt <= 100) {
            FileOutputStream fos = null;
            HttpURLConnection conn = null;
            try {
              // Opening with append false truncates the file, so each retry rewrites the part from
              // its first byte; this is why downloaded is reset to 0 after a failure.
              fos = new FileOutputStream((File) artifact.element, false);
              CookieManager.getInstance().getCookie(url);
              HlsDownload.HlsSource.Range range = hls.range;
              String rangeValue = null;
              // A range becomes "start-end", for example start 0 and end 1048575 give "0-1048575";
              // with no range, null is passed and the whole resource is requested.
              if (range != null) {
                rangeValue = range.start + "-" + range.end;
              }
              conn = FileUtils.openRangeConnection(url, controller.referrer,
                  BrowserSettings.UserAgent.userAgent, rangeValue);
              // Connect timeout is 10,000 ms, that is 10 seconds.
              conn.setConnectTimeout(10000);
              InputStream in = conn.getInputStream();
              // 1 << 18 gives a 262,144 byte (256 KiB) read buffer.
              byte[] buffer = new byte[1 << 18];
              int n;
              // read() returns -1 at end of stream, which ends the loop; every chunk read is
              // written before the cancel check.
              while ((n = in.read(buffer, 0, buffer.length)) >= 0) {
                fos.write(buffer, 0, n);
                // Progress grows per chunk, so another thread reading state.downloaded sees the
                // byte count rise while the part is in flight.
                state.downloaded += (long) n;
                // Cancellation is checked after each chunk, so a cancel takes effect within at
                // most one buffer; it marks the part both stopped and done.
                if (controller.download.cancelFlag.cancelled) {
                  try {
                    fos.flush();
                    fos.close();
                    in.close();
                    conn.disconnect();
                  } catch (Exception ignored) {
                  }
                  state.stopped = true;
                  state.done = true;
                  return;
                }
              }
              try {
                fos.flush();
                fos.close();
                in.close();
                conn.disconnect();
              } catch (Exception ignored) {
              }
              // A finished part is marked done without stopped, which separates success from
              // cancellation and from giving up.
              state.done = true;
              return;
            } catch (Exception ex) {
              // The failed attempt's file and connection are released before the next one.
              try {
                fos.close();
                conn.disconnect();
              } catch (Exception ignored) {
              }
              // Clearing progress matches the truncated file of the next attempt; clearing stopped
              // and done keeps the part counted as still running.
              state.downloaded = 0L;
              state.stopped = false;
              state.done = false;
              // An interrupt during this sleep leaves run() through the outer catch with done
              // still false.
              Thread.sleep(2000L);
            }
          }
          // After the last failed attempt the part gets the same flags as a cancelled one.
          state.stopped = true;
          state.done = true;
          return;
        }
        case 3: {
          File fileUrl = (File) extraG;
          File fileTitle = (File) extraE;
          File fileIcon = (File) extraF;
          MainActivity activity = (MainActivity) extraD;
          PageView favorite = (PageView) extraC;
          Intrinsics.checkNotNullParameter(fileUrl, "$fileUrl");
          Intrinsics.checkNotNullParameter(fileTitle, "$fileTitle");
          Intrinsics.checkNotNullParameter(fileIcon, "$fileIcon");
          Intrinsics.checkNotNullParameter(activity, "this$0");
          Intrinsics.checkNotNullParameter(favorite, "$favorite");
          // Case 3 loads a saved favorite's URL, title and icon from three files.
          String url;
          try {
            // An unreadable URL file falls back to a single space and an unreadable title file to
            // "....", so case 5 always receives non-null strings.
            url = FileUtils.readFile(fileUrl);
            Intrinsics.checkNotNullExpressionValue(url, "{\n                XFile.\u2026le(fileUrl)\n            }");
          } catch (Exception ex) {
            url = " ";
          }
          String title;
          try {
            title = FileUtils.readFile(fileTitle);
            Intrinsics.checkNotNullExpressionValue(title, "{\n                XFile.\u2026(fileTitle)\n            }");
          } catch (Exception ex) {
            title = "....";
          }
          RoundedBitmapDrawable svgDoc;
          // Only icon files longer than 15 bytes are decoded; shorter ones, and any decode
          // failure, give a null icon, which case 5 shows as a lettered placeholder.
          if (fileIcon.length() > 15L) {
            try (FileInputStream stream = new FileInputStream(fileIcon)) {
              svgDoc = RoundedBitmapDrawableFactory.create(activity.getResources(), stream);
              // The corner radius is 20% of the icon's width.
              svgDoc.setCornerRadius(svgDoc.getBitmap().getWidth() * 0.2F);
            } catch (Exception ex) {
              svgDoc = null;
            }
          } else {
            svgDoc = null;
          }
          // View changes must run on the UI thread, so the results are posted there as a case 5
          // task.
          activity.runOnUiThread(new ActionTask(favorite, title, svgDoc, activity, url));
          return;
        }
        case 4: {
          TouchLabelLayout option = (TouchLabelLayout) extraE;
          View play = (SettingsRow) extraF;
          DownloadState view = (DownloadState) extraC;
          MainActivity activity = (MainActivity) extraD;
          File file = (File) extraG;
          // Case 4 attaches the click and long-click listeners to option and the click listener to
          // play in one step.
          Intrinsics.checkNotNullParameter(option, "$option");
          Intrinsics.checkNotNullParameter(play, "$play");
          Intrinsics.checkNotNullParameter(view, "$view");
          Intrinsics.checkNotNullParameter(activity, "this$0");
          Intrinsics.checkNotNullParameter(file, "$file");
          option.setOnClickListener(new SwitchClickListener(view, activity, file, 3));
          option.setOnLongClickListener(new ItemLongClickListener(view, option, activity));
          play.setOnClickListener(new FunctionalClickListener(3, option));
          return;
        }
        case 5: {
          PageView favorite = (PageView) extraG;
          String title = (String) extraE;
          RoundedBitmapDrawable icon = (RoundedBitmapDrawable) extraC;
          MainActivity activity = (MainActivity) extraD;
          String url = (String) extraF;
          Intrinsics.checkNotNullParameter(favorite, "$favorite");
          Intrinsics.checkNotNullParameter(title, "$title");
          Intrinsics.checkNotNullParameter(activity, "this$0");
          Intrinsics.checkNotNullParameter(url, "$url");
          // Case 5 fills a favorite card: title text, then either the decoded icon or a
          // placeholder.
          favorite.setText(title);
          try {
            if (icon != null) {
              favorite.image.setImageDrawable(icon);
            } else {
              // The placeholder is the title's first character; "...." gives ".", while an empty
              // title throws, is caught below, leaves loaded false and still reaches the click
              // listener.
              favorite.setNoImage("" + title.charAt(0));
              int width = activity.cardWidth;
              int height = activity.cardHeight;
              try {
                View target = favorite.noImageText;
                LinearLayout.LayoutParams params;
                // Both branches size the target to the activity's card width and height; only the
                // target differs, noImageText when it exists, otherwise the image view.
                if (target != null) {
                  params = new LinearLayout.LayoutParams(width, height);
                } else {
                  target = favorite.image;
                  params = new LinearLayout.LayoutParams(width, height);
                }
                target.setLayoutParams(params);
              } catch (Exception ignored) {
              }
              // loaded is set only on the placeholder path; the icon path leaves it as it was.
              favorite.loaded = true;
            }
          } catch (Exception ignored) {
          }
          // Set outside the try, so a card opens its URL in a new tab even when the image setup
          // failed.
          favorite.setOnClickListener(new NewTabClickListener(favorite, url));
          return;
        }
        case 6: {
          MainActivity.CancelFlag token = (MainActivity.CancelFlag) extraE;
          MainActivity activity = (MainActivity) extraD;
          BrowserTab tab = (BrowserTab) extraF;
          LinearLayout section = (LinearLayout) extraG;
          SettingsRow loading = (SettingsRow) extraC;
          Intrinsics.checkNotNullParameter(token, "$token");
          Intrinsics.checkNotNullParameter(activity, "this$0");
          Intrinsics.checkNotNullParameter(tab, "$tab");
          Intrinsics.checkNotNullParameter(section, "$section");
          Intrinsics.checkNotNullParameter(loading, "$loading");
          // The token is checked before and after the 100 ms pause, so a cancel during that pause
          // stops the UI task from being posted.
          if (!token.cancelled) {
            Thread.sleep(100L);
            if (!token.cancelled) {
              activity.runOnUiThread(new DispatchRunnable(tab, section, loading, activity, 8));
            }
          }
          return;
        }
        case 7: {
          PopupDialog dialog = (PopupDialog) extraC;
          File folder = (File) extraG;
          MainActivity activity = (MainActivity) extraD;
          String title = (String) extraE;
          String url = (String) extraF;
          Intrinsics.checkNotNullParameter(folder, "$folder");
          Intrinsics.checkNotNullParameter(activity, "this$0");
          Intrinsics.checkNotNullParameter(title, "$title");
          Intrinsics.checkNotNullParameter(url, "$url");
          // Case 7 closes the dialog first, then opens the page.
          dialog.dismiss();
          // A saved index.mht in the folder is preferred; if it is absent or openArchive throws,
          // the live URL is loaded instead.
          File archive = new File(folder, "index.mht");
          if (archive.exists()) {
            try {
              activity.openArchive(archive, title);
              return;
            } catch (Exception ignored) {
            }
          }
          activity.loadPage(url, title);
          return;
        }
        case 8: {
          PopupDialog dialog = (PopupDialog) extraE;
          File file = (File) extraG;
          LinearLayout section = (LinearLayout) extraF;
          TouchTrackingLayout sectionName = (TouchTrackingLayout) extraC;
          MainActivity activity = (MainActivity) extraD;
          Intrinsics.checkNotNullParameter(file, "$file");
          Intrinsics.checkNotNullParameter(section, "$section");
          Intrinsics.checkNotNullParameter(sectionName, "$sectionName");
          Intrinsics.checkNotNullParameter(activity, "this$0");
          dialog.dismiss();
          // Case 8 removes a directory with its contents, or a single file, then animates the
          // section away.
          if (!file.isDirectory()) {
            file.delete();
          } else {
            FileUtils.deleteRecursively(file);
          }
          // Section and header both slide to x = 350 dp and shrink to 10% over the same 200 ms, so
          // they finish together and each end action removes its own view.
          ViewPropertyAnimator animator = section.animate().x((float) Dimens.dpToPxInt(350)).scaleX(0.1F).scaleY(0.1F);
          long duration = 200;
          animator.setDuration(duration).withEndAction(new RemoveSectionTask(activity, section, 2));
          sectionName.animate().x((float) Dimens.dpToPxInt(350)).scaleX(0.1F).scaleY(0.1F).setDuration(duration)
              .withEndAction(new RemoveSurfaceTask(activity, sectionName, 0));
          return;
        }
        case 9: {
          MainActivity activity = (MainActivity) extraD;
          String xresUrl = (String) extraE;
          String name = (String) extraF;
          LinearLayout videosSection = (LinearLayout) extraG;
          String pageUrl = (String) extraC;
          Intrinsics.checkNotNullParameter(activity, "this$0");
          Intrinsics.checkNotNullParameter(xresUrl, "$xresUrl");
          Intrinsics.checkNotNullParameter(name, "$name");
          Intrinsics.checkNotNullParameter(videosSection, "$videosSection");
          Intrinsics.checkNotNullParameter(pageUrl, "$pageUrl");
          activity.addMediaEntry(xresUrl, name, "media", videosSection, null, true, pageUrl);
          return;
        }
        case 10: {
          PopupDialog dialog = (PopupDialog) extraE;
          File file = (File) extraG;
          LinearLayout section = (LinearLayout) extraF;
          View sectionName = (TouchTrackingLayout) extraD;
          LinearLayout xsection = (LinearLayout) extraC;
          Intrinsics.checkNotNullParameter(file, "$file");
          Intrinsics.checkNotNullParameter(section, "$section");
          Intrinsics.checkNotNullParameter(sectionName, "$sectionName");
          Intrinsics.checkNotNullParameter(xsection, "$xsection");
          // Case 10 deletes only the one file, then animates the section and header out as case 8
          // does, with end actions that remove them from xsection.
          dialog.dismiss();
          file.delete();
          ViewPropertyAnimator animator = section.animate().x((float) Dimens.dpToPxInt(350)).scaleX(0.1F).scaleY(0.1F);
          long duration = 200;
          animator.setDuration(duration).withEndAction(new RemoveViewTask(xsection, section, 0));
          sectionName.animate().x((float) Dimens.dpToPxInt(350)).scaleX(0.1F).scaleY(0.1F).setDuration(duration)
              .withEndAction(new MultiActionRunnable(4, xsection, sectionName));
          return;
        }
        case 11: {
          PopupDialog dialog = (PopupDialog) extraE;
          View row = (View) extraF;
          LinearLayout xsection = (LinearLayout) extraD;
          LinkInfo link = (LinkInfo) extraC;
          File xfile = (File) extraG;
          Intrinsics.checkNotNullParameter(xsection, "$xsection");
          Intrinsics.checkNotNullParameter(xfile, "$xfile");
          // Case 11 closes the dialog, fades and slides the row out, and removes it from xsection
          // when the slide ends.
          dialog.dismiss();
          row.animate().alpha(0.0F).setDuration(300L);
          // The slide distance is the row's measured height.
          ViewPropertyAnimator slide = row.animate().translationX(row.getMeasuredHeight());
          slide.setDuration(200).withEndAction(new MultiActionRunnable(7, xsection, row));
          // The link's removal with xfile runs on a new thread, apart from the animation.
          new Thread(new MultiActionRunnable(8, link, xfile)).start();
          return;
        }
        case 12: {
          FileListAdapter.FileItemView entries = (FileListAdapter.FileItemView) extraE;
          File file = (File) extraG;
          PopupDialog dialog = (PopupDialog) extraF;
          LinearLayout entry = (LinearLayout) extraD;
          FileListAdapter panel = (FileListAdapter) extraC;
          // Case 12 runs the entry deletion directly on the calling thread, then closes the
          // dialog; file and dialog are not null-checked.
          Intrinsics.checkNotNullParameter(entries, "this$0");
          Intrinsics.checkNotNullParameter(entry, "$entry");
          Intrinsics.checkNotNullParameter(panel, "this$1");
          DeleteEntryTask deleteTask = new DeleteEntryTask(entries, file, entry, panel);
          deleteTask.run();
          dialog.dismiss();
          return;
        }
        default: {
          TabPopup popup = (TabPopup) extraF;
          Context context = (Context) extraG;
          BrowserTab tab = (BrowserTab) extraD;
          String url = (String) extraE;
          Ref.ObjectRef xurl = (Ref.ObjectRef) extraC;
          Intrinsics.checkNotNullParameter(popup, "this$0");
          Intrinsics.checkNotNullParameter(context, "$context");
          Intrinsics.checkNotNullParameter(tab, "$tab");
          Intrinsics.checkNotNullParameter(url, "$url");
          Intrinsics.checkNotNullParameter(xurl, "$xurl");
          // Default case (id 13): closes the popup, then downloads the URL on a new thread.
          popup.onDismiss.run();
          MainActivity activity = (MainActivity) context;
          // The tab's current page URL is passed along with the download; a null URL fails the
          // check below.
          String pageUrl = tab.webView.getUrl();
          Intrinsics.checkNotNullExpressionValue(pageUrl, "tab.web.getUrl()");
          new Thread(new DownloadFileRunnable(url, xurl, activity, pageUrl)).start();
          return;
        }
      }
    } catch (Throwable thrown) {
      // Rethrows the original Throwable; declaring a return value lets this line be written as a
      // throw.
      throw sneakyRethrow(thrown);
    }
  }

  /**
   * Case 2 task: state goes to extraF, artifact to extraG, url to extraE, hls to extraD,
   * controller to extraC.
   */
  public ActionTask(MainActivity.PartState state, Ref.ObjectRef artifact, String url, HlsDownload.HlsSource hls,
      HlsDownload controller) {
    this.taskId = 2;
    this.extraF = state;
    this.extraG = artifact;
    this.extraE = url;
    this.extraD = hls;
    this.extraC = controller;
  }

  public ActionTask(MainActivity.CancelFlag token, MainActivity activity, BrowserTab tab, LinearLayout section,
      SettingsRow loading) {
    this.taskId = 6;
    this.extraE = token;
    this.extraD = activity;
    this.extraF = tab;
    this.extraG = section;
    this.extraC = loading;
  }

  public ActionTask(MainActivity activity, String xresUrl, String name, LinearLayout videosSection, String pageUrl) {
    this.taskId = 9;
    this.extraD = activity;
    this.extraE = xresUrl;
    this.extraF = name;
    this.extraG = videosSection;
    this.extraC = pageUrl;
  }

  /**
   * Case 5 task, built by case 3 once the favorite's files are read.
   */
  public ActionTask(PageView favorite, String title, RoundedBitmapDrawable icon, MainActivity activity, String url) {
    this.taskId = 5;
    this.extraG = favorite;
    this.extraE = title;
    this.extraC = icon;
    this.extraD = activity;
    this.extraF = url;
  }

  public ActionTask(File fileUrl, File fileTitle, File fileIcon, MainActivity activity, PageView favorite) {
    this.taskId = 3;
    this.extraG = fileUrl;
    this.extraE = fileTitle;
    this.extraF = fileIcon;
    this.extraD = activity;
    this.extraC = favorite;
  }

  /**
   * Id 13 has no case of its own, so run() handles it in the default branch.
   */
  public ActionTask(TabPopup popup, Context context, BrowserTab tab, String url, Ref.ObjectRef xurl) {
    this.taskId = 13;
    this.extraF = popup;
    this.extraG = context;
    this.extraD = tab;
    this.extraE = url;
    this.extraC = xurl;
  }

  public ActionTask(DownloadTask.ProgressSum downloadProgress, DownloadState status, Ref.LongRef fileSize,
      Ref.ObjectRef fileSizeInMb, MainActivity context) {
    this.taskId = 1;
    this.extraE = downloadProgress;
    this.extraC = status;
    this.extraF = fileSize;
    this.extraG = fileSizeInMb;
    this.extraD = context;
  }

  public ActionTask(TouchLabelLayout option, SettingsRow play, DownloadState view, MainActivity activity, File file) {
    this.taskId = 4;
    this.extraE = option;
    this.extraF = play;
    this.extraC = view;
    this.extraD = activity;
    this.extraG = file;
  }

  public ActionTask(PopupDialog dialog, View row, LinearLayout xsection, LinkInfo link, File xfile) {
    this.taskId = 11;
    this.extraE = dialog;
    this.extraF = row;
    this.extraD = xsection;
    this.extraC = link;
    this.extraG = xfile;
  }

  public ActionTask(PopupDialog dialog, File file, LinearLayout section, TouchTrackingLayout sectionName, MainActivity activity) {
    this.taskId = 8;
    this.extraE = dialog;
    this.extraG = file;
    this.extraF = section;
    this.extraC = sectionName;
    this.extraD = activity;
  }

  public ActionTask(PopupDialog dialog, File folder, MainActivity activity, String title, String url) {
    this.taskId = 7;
    this.extraC = dialog;
    this.extraG = folder;
    this.extraD = activity;
    this.extraE = title;
    this.extraF = url;
  }

  // Rethrows checked exceptions (such as from Thread.sleep) without declaring them
  private static <T extends Throwable> RuntimeException sneakyRethrow(Throwable thrown) throws T {
    // The cast to T is unchecked and erased, so the original Throwable is thrown as is without
    // being wrapped.
    throw (T) thrown;
  }
}
