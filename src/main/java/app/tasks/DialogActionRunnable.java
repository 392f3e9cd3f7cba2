/*
 * Runs one of two actions on a download, chosen by which constructor built the object. Argument
 * order (dialog, activity, state) sets mode 0 and (dialog, state, activity) sets mode 1. Mode 0
 * replaces the given popup with a URL editor prefilled from the download's progress-listener URL,
 * plus a save row that hands the input to a BrowserTask. Mode 1 closes the popup, flags an
 * existing controller to stop and sends STOP_ALL to DownloadService.
 */
package app.tasks;

import android.view.View;
import android.widget.RelativeLayout;

import app.util.FileScanner;
import app.layout.CustomHomeView;
import app.layout.PopupDialog;
import app.layout.RunnableWrapper;
import app.layout.SettingsRow;
import kotlin.jvm.internal.Intrinsics;
import br.marcelo.monumentbrowser.DownloadState;
import br.marcelo.monumentbrowser.MainActivity;
import br.marcelo.monumentbrowser.R;
import br.marcelo.monumentbrowser.downloadService.DownloadService;
import android.content.Intent;

public final class DialogActionRunnable implements Runnable {
   public final int mode;
   public final PopupDialog dialog;
   public final MainActivity activity;
   public final DownloadState tabView;

   /**
    * Parameter order alone selects mode 0; swapping the last two arguments gives the mode 1 stop
    * action instead.
    */
   public DialogActionRunnable(PopupDialog dialog, MainActivity activity, DownloadState view) {
      this.mode = 0;
      this.dialog = dialog;
      this.activity = activity;
      this.tabView = view;
   }

   public DialogActionRunnable(PopupDialog dialog, DownloadState view, MainActivity activity) {
      this.mode = 1;
      this.dialog = dialog;
      this.tabView = view;
      this.activity = activity;
   }

   public final void run() {
      PopupDialog popup;
      MainActivity activity;
      DownloadState view;
      CustomHomeView config;
      switch (this.mode) {
         case 0:
            popup = this.dialog;
            activity = this.activity;
            view = this.tabView;
            Intrinsics.checkNotNullParameter(activity, "this$0");
            Intrinsics.checkNotNullParameter(view, "$view");
            // The old popup is removed before the replacement is built, so only the URL editor
            // stays on screen.
            popup.removeSelf();
            popup = new PopupDialog(activity, StatusBarTheme.themeIndex);

            config = new CustomHomeView(activity);
            config.setOptionName(activity.getString(R.string.URL));
            config.setTextColor(-16215841);
            config.initLayout();
            config.initInput();
            config.setValue(view.progressListener.url);
            SettingsRow row = new SettingsRow('\ue876', activity, activity.getString(R.string.save));
            row.setGravity(17);
            row.setTextColor(-1);
            row.setBackgroundResource(R.drawable.button);
            // The save row passes the new popup, the input row and the download state to
            // BrowserTask with selector 8.
            BrowserTask task = new BrowserTask(popup, config, view, 8);
            row.clickAction = new RunnableWrapper(task);
            popup.addButton(new SettingsRow((View)config, activity));
            popup.addButton(row);

            double widthRatio = 0.85;
            MainActivity xPrps = FileScanner.instance;
            View rootView = xPrps.overlayLayout;
            Intrinsics.checkNotNull(rootView);
            // The popup is 85% of the overlay's measured width, e.g. a 1000 px overlay gives 850
            // px; before the overlay is measured this width is 0.
            int width = (int)(rootView.getMeasuredWidth() * widthRatio);
            popup.setContentSize(width, -2);

            xPrps = FileScanner.instance;
            android.view.ViewGroup xPopupC = xPrps.overlayLayout;
            popup.show(xPopupC, null);
            break;
         default:
            popup = this.dialog;
            view = this.tabView;
            activity = this.activity;
            Intrinsics.checkNotNullParameter(view, "$view");
            Intrinsics.checkNotNullParameter(activity, "this$0");
            popup.removeSelf();
            // Only HLS downloads have a controller; STOP_ALL stops the others.
            if (view.controller != null) {
               view.controller.stopRequested = true;
            }
            // The controller flag is set before the STOP_ALL intent is sent, and the intent is
            // started through the application context rather than the activity.
            Intent intent = new Intent(activity, DownloadService.class);
            intent.setAction("STOP_ALL");
            activity.getApplicationContext().startService(intent);
      }

   }
}
