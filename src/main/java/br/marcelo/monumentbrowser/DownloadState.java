/*
 * Holds everything about one download: its notification id, cancel flag, output paths, status
 * labels, progress views and cached PendingIntents. The constructor reserves an id from a counter
 * file, buildNotification posts or refreshes the system notification under that id, and
 * cancelNotification removes it and runs onDismissed, which by default sets the cancel flag.
 * Progress and end-of-download updates go to the UI thread of FileScanner.instance through
 * DownloadProgressUpdater and DownloadEndNotificationTask, and they are dropped when no such
 * activity exists.
 */
package br.marcelo.monumentbrowser;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import br.marcelo.monumentbrowser.downloadService.NotificationActionService;

import java.io.File;

import app.layout.SettingsRow;
import app.layout.StyledTextView;
import app.util.FileScanner;
import app.tasks.ActionTask;
import app.tasks.DownloadProgressUpdater;
import app.tasks.DownloadEndNotificationTask;
import app.tasks.FileUtils;

public final class DownloadState {
   /**
    * Also serves as the request code for the service PendingIntents, so each download's intents
    * stay apart from the others.
    */
   public int notificationId = 0;
   public Long startTime = 0L;
   public File downloadDir;
   public MainActivity.CancelFlag cancelFlag = null;
   public File outputFile = null;
   public Runnable onStart = null;
   public ActionTask task = null;
   public Runnable onDismissed = null;
   public boolean completed = false;
   public boolean visible = true;
   public boolean failed = false;
   public MainActivity.OnDownloadProgress progressListener = null;
   public LinearLayout container;
   public StyledTextView titleView;
   public ProgressBar progressBar;
   public StyledTextView statusView;
   public LinearLayout buttonsLayout;
   public SettingsRow primaryRow;
   public SettingsRow secondaryRow;
   /**
    * Current notification texts. actionLabel is set only once, when the first progress
    * notification is built.
    */
   public String title = "";
   public String text = "";
   public String subText = "";
   public String actionLabel = "";
   /**
    * Built on the first progress notification and then reused, so a later change of the
    * indeterminate flag does not change its label or its intent.
    */
   public PendingIntent pauseIntent = null;
   public PendingIntent contentIntent = null;
   /** Whether the server takes byte ranges, so a stopped download can resume. */
   public boolean resumable = false;
   public Runnable cancelTask;
   public String savingLabel;
   public String completedLabel;
   public String errorLabel;
   public long lastBytes = 0;
   public boolean paused = false;
   public boolean deleteOnRemove = false;
   /** The HLS job of this download, if it is one. */
   public Notifier.HlsDownload controller = null;

   /**
    * Besides the labels and the cancel hook, reserves a notification id from the file dlcounter in
    * the app's files dir, which keeps its value from one run to the next.
    */
   public DownloadState(MainActivity activity) {
      this.cancelFlag = new MainActivity.CancelFlag();
      this.onDismissed = new Runnable() {
         @Override
         public final void run() {
            cancelFlag.cancelled = true;
         }
      };
      // cancelTask and onDismissed start as the same Runnable, so running either one cancels the
      // download until one of them is replaced.
      this.cancelTask = this.onDismissed;
      this.savingLabel = activity.getString(R.string.saving);
      this.completedLabel = activity.getString(R.string.downloading_complete);
      this.errorLabel = activity.getString(R.string.downloading_error);
      File counterFile = new File(activity.getFilesDir(), "dlcounter");
      StringBuilder builder;
      // Reads the last id, adds one and writes the result back. Example: a file holding 105 gives
      // id 106 and stores 106. A file that can't be read or parsed resets the id to 1002, and a
      // missing file starts the count at 100.
      if (counterFile.exists()) {
         try {
            this.notificationId = Integer.parseInt(FileUtils.readFile(counterFile)) + 1;
            FileUtils.writeFile(counterFile, "" + this.notificationId);
            return;
         } catch (Exception e) {
            this.notificationId = 1002;
            builder = new StringBuilder();
            builder.append("");
            builder.append(this.notificationId);
            FileUtils.writeFile(counterFile, builder.toString());
         }
      } else {
         this.notificationId = 100;
         builder = new StringBuilder();
         builder.append("");
         builder.append(this.notificationId);
         FileUtils.writeFile(counterFile, builder.toString());
      }

   }

   /**
    * With a null context only onDismissed runs, because removing the system notification needs a
    * context.
    */
   public final void cancelNotification(Context context) {
      if (context != null) {
         ((NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(this.notificationId);
      }

      Runnable onDismissed = this.onDismissed;
      if (onDismissed != null) {
         onDismissed.run();
      }

   }

   /**
    * Posts to the UI thread of FileScanner.instance, not of the activity passed in. When that
    * instance is null, the call does nothing.
    */
   public final void showOnUiThread(String title, String text, File file, MainActivity activity) {
      Activity currentActivity = FileScanner.instance;
      if (currentActivity == null) {
         return;
      }

      currentActivity.runOnUiThread(new DownloadEndNotificationTask(this, title, text, file, activity));
   }

   /**
    * Returns null only when no NotificationManager is available. Otherwise it builds the
    * notification, posts it under notificationId and returns it, so repeated calls replace the
    * same entry.
    */
   public final Notification buildNotification(String title, String text, String bigText, File file, Context context, boolean showProgress, long max, long progress, boolean indeterminate) {
      NotificationManager manager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
      if (manager != null) {
         Notification.Builder builder = new Notification.Builder(context);
         builder.setContentTitle(title).setContentText(text).setSmallIcon(R.mipmap.mb_icon).setAutoCancel(true);
         if (showProgress) {
            // downloadDir must be set before the first progress notification. The pause intent
            // carries its path as dlfolder.
            if (this.pauseIntent == null) {
               this.actionLabel = context.getString(indeterminate ? R.string.cancel : R.string.pause);
               Intent pause = new Intent(context, NotificationActionService.class);
               pause.setAction("pause");
               pause.putExtra("dlfolder", this.downloadDir.getPath());
               this.pauseIntent = PendingIntent.getService(context, this.notificationId, pause, PendingIntent.FLAG_IMMUTABLE);
            }

            builder.setColor(-16215841);
            builder.setProgress((int)max, (int)progress, indeterminate);
            builder.setOnlyAlertOnce(true);
            builder.addAction(R.drawable.pressed_effect, this.actionLabel, this.pauseIntent);
            builder.setStyle((new Notification.BigTextStyle()).bigText(bigText));
         }

         PendingIntent intent;
         // For a finished file, a tap sends the file path to NotificationActionService with the
         // file name as the action. Without a file, a tap opens MainActivity through an intent
         // that is cached in contentIntent.
         if (file != null) {
            Intent open = new Intent(context, NotificationActionService.class);
            open.setAction(file.getName());
            open.putExtra("file:", file.getPath());
            intent = PendingIntent.getService(context, this.notificationId, open, PendingIntent.FLAG_IMMUTABLE);
         } else {
            if (this.contentIntent == null) {
               Intent view = new Intent(context, MainActivity.class);
               view.setAction(Intent.ACTION_VIEW);
               this.contentIntent = PendingIntent.getActivity(context, 0, view, PendingIntent.FLAG_IMMUTABLE);
            }

            intent = this.contentIntent;
         }

         builder.setContentIntent(intent);
         // From Android O a notification must have a channel. Creating the channel again with the
         // same id does not add a second one.
         if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel("mb_dl", "Download Progress", NotificationManager.IMPORTANCE_HIGH));
            builder.setChannelId("mb_dl");
         }

         Notification notification = builder.build();
         manager.notify(this.notificationId, notification);
         return notification;
      } else {
         return null;
      }
   }

   /**
    * Determinate form of updateProgressOnUi.
    */
   public final void updateProgress(long max, long progress, String text, boolean showProgress, MainActivity activity) {
      this.updateProgressOnUi(max, progress, text, showProgress, activity, false);
   }

   /**
    * Can be called from a worker thread. The update is posted to the UI thread of
    * FileScanner.instance and dropped when that instance is null.
    */
   public final void updateProgressOnUi(long max, long progress, String text, boolean showProgress, MainActivity activity, boolean indeterminate) {
      Activity currentActivity = FileScanner.instance;
      if (currentActivity == null) {
         return;
      }

      currentActivity.runOnUiThread(new DownloadProgressUpdater(this, max, progress, showProgress, text, indeterminate, activity));
   }
}
