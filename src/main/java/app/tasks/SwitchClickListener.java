/*
 * One click listener class for six actions, chosen by kind and fed three untyped arguments whose
 * meaning depends on that kind. Two convenience constructors fix kind 0 and kind 5 and store their
 * arguments to match those cases' casts. The general constructor stores its arguments as given, so
 * each caller must pass the types its case expects. Kind 0 hands an .m3u8 download to
 * DownloadService. Kind 1 toggles an images section, 2 returns a path through a callback, 3 opens
 * a finished file and 4 loads a URL with a Referer. Any other kind opens the download dialog.
 */
package app.tasks;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;

import br.marcelo.monumentbrowser.BrowserTab;
import br.marcelo.monumentbrowser.DownloadState;
import br.marcelo.monumentbrowser.DownloadUtils;
import br.marcelo.monumentbrowser.MainActivity;
import br.marcelo.monumentbrowser.Notifier;
import br.marcelo.monumentbrowser.downloadService.NotificationActionService;
import br.marcelo.monumentbrowser.downloadService.DownloadService;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Ref;

import app.layout.PopupDialog;
import app.layout.SettingsRow;

public final class SwitchClickListener implements View.OnClickListener {
    // Selects which click action this listener performs.
    public final int kind;

    public final Object arg1;
    public final Object arg2;
    public final Object arg3;

    /**
     * Wrong argument types for a kind show up as a ClassCastException only when the view is
     * clicked.
     */
    public SwitchClickListener(Object arg1, Object arg2, Object arg3, int kind) {
        this.kind = kind;
        this.arg1 = arg1;
        this.arg2 = arg2;
        this.arg3 = arg3;
    }

    /**
     * cleanUp goes to arg2 and controller to arg3, the order case 0 reads them in, not the
     * parameter order.
     */
    public SwitchClickListener(Ref.ObjectRef contentDownloading, Notifier.HlsDownload controller, Ref.ObjectRef cleanUp) {
        this.kind = 0;
        this.arg1 = contentDownloading;
        this.arg2 = cleanUp;
        this.arg3 = controller;
    }

    /**
     * name goes to arg1 and activity to arg2, matching the casts in the default case.
     */
    public SwitchClickListener(MainActivity activity, Ref.ObjectRef name, String xresUrl) {
        this.kind = 5;
        this.arg2 = activity;
        this.arg1 = name;
        this.arg3 = xresUrl;
    }

    @Override
    public final void onClick(View it) {
        switch (kind) {

            case 0:
                Ref.ObjectRef contentDownloading = (Ref.ObjectRef) arg1;
                Notifier.HlsDownload controller = (Notifier.HlsDownload) arg3;
                Ref.ObjectRef cleanUp = (Ref.ObjectRef) arg2;

                ((DownloadState) contentDownloading.element).progressBar.setIndeterminate(true);
                ((DownloadState) contentDownloading.element).primaryRow.setVisibility(View.GONE);
                ((DownloadState) contentDownloading.element).onStart = new DownloadRetryTask(cleanUp, controller);

                // The service is started with action .m3u8 and extras for the url, the output
                // path, and the referrer under the key token.
                Intent intent = new Intent(controller.context, DownloadService.class);
                intent.setAction(".m3u8");
                intent.putExtra("url", controller.url);
                intent.putExtra("token", controller.referrer);
                intent.putExtra("dlfile", controller.file.getPath());

                controller.context.startService(intent);
                // The entry leaves the shared downloads list before its row slides 350 pixels
                // right and fades out. HlsDownloadTask kind 2 runs when that animation ends.
                ArrayList<DownloadState> downloads = DownloadUtils.downloads;
                downloads.remove(contentDownloading.element);
                controller.entry.view.animate().translationX(controller.entry.view.getTranslationX() + 350.0F).alpha(0.0F)
                        .withEndAction(new HlsDownloadTask(controller, 2));
                break;


            case 1:
                LinearLayout imagesSection = (LinearLayout) arg1;
                MainActivity activity = (MainActivity) arg2;
                MainActivity.CancelFlag token = (MainActivity.CancelFlag) arg3;

                // A click on a filled section clears it, so repeated clicks toggle the section.
                if (imagesSection.getChildCount() > 0) {
                    imagesSection.removeAllViews();
                } else {

                    BrowserTab currentTab = activity.currentTab;
                    // Without an imageLoader nothing is added. Otherwise a loading row is shown,
                    // and ActionTask fills the section on a new thread, carrying the cancel token.
                    if (activity.imageLoader != null) {
                        SettingsRow loadingRow = new SettingsRow(activity, "Loading....");
                        imagesSection.addView(loadingRow);
                        (new Thread(new ActionTask(token, activity, currentTab, imagesSection, loadingRow))).start();
                    }
                }
                break;


            case 2:
                Function1 processValue = (Function1) arg1;
                File store = (File) arg2;
                PopupDialog menu = (PopupDialog) arg3;

                // The path is handed to the callback before the popup closes.
                String storePath = store.getPath();
                processValue.invoke(storePath);
                menu.dismiss();
                break;


            case 3:
                DownloadState view = (DownloadState) arg1;
                MainActivity opener = (MainActivity) arg2;
                File finalSourceFile = (File) arg3;
                // Clicks before the download completes are ignored.
                if (view.completed) {
                    new NotificationActionService.FileOpener(finalSourceFile, opener);
                }
                break;


            case 4:
                String currentReferer = (String) arg1;
                BrowserTab tab = (BrowserTab) arg2;
                String src = (String) arg3;
                // A new header map is built on each click, holding only the Referer.
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Referer", currentReferer);
                tab.webView.loadUrl(src, headers);
                break;


            default:
                MainActivity mainActivity = (MainActivity) arg2;
                Ref.ObjectRef name = (Ref.ObjectRef) arg1;
                String xresUrl = (String) arg3;
                BrowserTab activeTab = mainActivity.currentTab;
                WebView webView = activeTab.webView;
                // The page URL is read from the current tab at click time and given to both the
                // name callback and the download runnable.
                String pageUrl = webView.getUrl();
                mainActivity.showDownloadDialog((String) name.element, xresUrl, null, new DownloadNameCallback(1, mainActivity, pageUrl, xresUrl), null, null, new DownloadFileRunnable(mainActivity, name, xresUrl, pageUrl));
                break;
        }
    }
}
