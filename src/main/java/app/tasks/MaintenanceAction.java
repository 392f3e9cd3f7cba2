/*
 * Runs one of many maintenance and settings actions, chosen by the integer code given at
 * construction. Several codes only chain to others: dialog codes 3, 6 and 7 open a confirmation
 * whose confirm button runs 12, 13 or 10. Codes 10, 11 and 12 start 14, 15 or 17 on a new thread,
 * and backup code 15 reports through 18 to 20, or through 19, on the UI thread. The remaining
 * codes clear data, wire layout listeners, show messages or toggle browser settings directly.
 */
package app.tasks;

import android.content.Context;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.GeolocationPermissions;
import android.webkit.WebView;

import androidx.constraintlayout.widget.ConstraintLayout;

import br.marcelo.monumentbrowser.BrowserSettings;
import br.marcelo.monumentbrowser.BrowserTab;
import br.marcelo.monumentbrowser.MainActivity;
import br.marcelo.monumentbrowser.R;
import br.marcelo.monumentbrowser.TabStrip;

import app.layout.PopupDialog;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class MaintenanceAction implements Runnable {
    /**
     * Selects the case in run. Any code not listed, including negatives and values above 26, falls
     * to the default, which turns force zoom off.
     */
    public final int action;
    /**
     * Every case reads this activity and checks that it is non-null before using it.
     */
    public final MainActivity activity;

    public MaintenanceAction(MainActivity mainactivity, int i) {
        this.action = i;
        this.activity = mainactivity;
    }

    @Override
    public final void run() {
        switch (this.action) {
            case 0:
                MainActivity mainactivity = this.activity;
                Intrinsics.checkNotNullParameter(mainactivity, "this$0");
                // Asks the activity to choose a .fluxo file, the same extension case 15 gives its
                // backups.
                mainactivity.chooseFile(".fluxo");
                return;
            case 1:
                Context context = this.activity;
                Intrinsics.checkNotNullParameter(context, "this$0");
                // Deletes the file named "speeddial 1.2" in internal storage. File.delete only
                // returns false if the file is missing.
                new File(context.getFilesDir(), "speeddial 1.2").delete();
                return;
            case 2:
                MainActivity mainactivity2 = this.activity;
                Intrinsics.checkNotNullParameter(mainactivity2, "this$0");
                PrivacyPolicyDialogs.showPrivacyPolicy(mainactivity2, true);
                return;
            case 3:
                MainActivity mainactivity3 = this.activity;
                Intrinsics.checkNotNullParameter(mainactivity3, "this$0");
                // This action is not run now; it becomes the dialog's confirm action, so saved
                // pages are deleted only after the user agrees.
                MaintenanceAction confirmDeleteSavedPages = new MaintenanceAction(mainactivity3, 12);
                // The prompt text comes from the activity, and the button labels come from the
                // root layout's context.
                String string = mainactivity3.getString(R.string.delete_saved_pages_ask);
                mainactivity3.getString(R.string.confirm);
                mainactivity3.getString(R.string.cancel);
                ConstraintLayout constraintLayout = mainactivity3.rootLayout;
                PopupDialog.showDialog(string, null, null, constraintLayout.getContext().getString(R.string.confirm), constraintLayout.getContext().getString(R.string.cancel), confirmDeleteSavedPages, null, true, constraintLayout);
                return;
            case 4:
                MainActivity mainactivity4 = this.activity;
                Intrinsics.checkNotNullParameter(mainactivity4, "this$0");
                // Clears recent searches, the webviewCache.db database, all stored geolocation
                // permissions and, if a tab is open, that tab's WebView cache including disk
                // files.
                if (FileUtils.getRecentSearchFile().exists()) {
                    FileUtils.getRecentSearchFile().delete();
                }

                // Context.deleteDatabase returns false instead of failing when the database is
                // absent.
                mainactivity4.deleteDatabase("webviewCache.db");
                // Forgets the saved location permission of every site, not just the current tab's
                // site.
                GeolocationPermissions.getInstance().clearAll();

                BrowserTab tab = mainactivity4.currentTab;
                // With no current tab, the WebView cache is left as it is.
                if (tab != null) {
                    tab.webView.clearCache(true);
                }
                return;
            case 5:
                MainActivity mainactivity5 = this.activity;
                Intrinsics.checkNotNullParameter(mainactivity5, "this$0");
                // Clears the history as SettingsActionTask 14 does.
                new SettingsActionTask(mainactivity5, 14).run();
                return;
            case 6:
                MainActivity mainactivity6 = this.activity;
                Intrinsics.checkNotNullParameter(mainactivity6, "this$0");
                // This action is held as the dialog's confirm action, so cookies and cache are
                // cleared through case 13 only after confirmation.
                MaintenanceAction confirmDeleteCookiesCache = new MaintenanceAction(mainactivity6, 13);
                String string2 = mainactivity6.getString(R.string.delete_cookies_cache_ask);
                mainactivity6.getString(R.string.confirm);
                mainactivity6.getString(R.string.cancel);
                ConstraintLayout constraintLayout2 = mainactivity6.rootLayout;
                PopupDialog.showDialog(string2, null, null, constraintLayout2.getContext().getString(R.string.confirm), constraintLayout2.getContext().getString(R.string.cancel), confirmDeleteCookiesCache, null, true, constraintLayout2);
                return;
            case 7:
                MainActivity mainactivity7 = this.activity;
                Intrinsics.checkNotNullParameter(mainactivity7, "this$0");

                MainActivity.SidePanel sidePanel = mainactivity7.sidePanel;
                // The side panel must already exist.
                Intrinsics.checkNotNull(sidePanel);

                // Confirming runs case 10, which closes all tabs and starts case 14 on a new thread.
                MaintenanceAction confirmDeleteAllData = new MaintenanceAction(mainactivity7, 10);

                String string3 = mainactivity7.getString(R.string.delete_all_app_data_ask);
                mainactivity7.getString(R.string.confirm);
                mainactivity7.getString(R.string.cancel);

                ConstraintLayout constraintLayout3 = mainactivity7.rootLayout;
                PopupDialog.showDialog(string3, null, null, constraintLayout3.getContext().getString(R.string.confirm), constraintLayout3.getContext().getString(R.string.cancel), confirmDeleteAllData, null, true, constraintLayout3);
                return;
            case 8:
                Context context2 = this.activity;
                Intrinsics.checkNotNullParameter(context2, "this$0");
                // Clearing through a temporary WebView empties the app-wide WebView cache even
                // when no tab is open. The view is destroyed right after.
                WebView webView = new WebView(context2.getApplicationContext());
                webView.clearCache(true);
                webView.destroy();
                return;
            case 9:
                MainActivity mainactivity8 = this.activity;
                Intrinsics.checkNotNullParameter(mainactivity8, "this$0");
                // Sets up the layout first, then registers the padding observers and the keyboard
                // listener, which use rootLayout.
                mainactivity8.prepareLayout();

                // Observer 0 goes into TabLists.primary and observer 1 into TabLists.secondary.
                // Each list is created on first use and after that is only appended to.
                PaddingUpdater observePrimary = new PaddingUpdater(mainactivity8, 0);

                if (TabLists.primary == null) {
                    TabLists.primary = new ArrayList();
                }

                TabLists.primary.add(observePrimary);

                PaddingUpdater observeSecondary = new PaddingUpdater(mainactivity8, 1);

                if (TabLists.secondary == null) {
                    TabLists.secondary = new ArrayList();
                }
                TabLists.secondary.add(observeSecondary);

                mainactivity8.getWindow().getDecorView();

                ConstraintLayout constraintLayout4 = mainactivity8.rootLayout;
                int softInputMode = mainactivity8.getWindow().getAttributes().softInputMode;

                // The listener is kept in the activity's field, and that field is what gets
                // registered below; if the field is null there, an uninitialized-property error is
                // raised.
                mainactivity8.GLOBAL_LAYOUT_OBSERVER = new KeyboardLayoutListener(mainactivity8, constraintLayout4);

                View rootView = mainactivity8.rootLayout;

                Intrinsics.checkNotNull(rootView);

                ViewTreeObserver viewTreeObserver = rootView.getViewTreeObserver();
                ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener = mainactivity8.GLOBAL_LAYOUT_OBSERVER;

                if (onGlobalLayoutListener == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("GLOBAL_LAYOUT_OBSERVER");
                    throw null;
                }

                viewTreeObserver.addOnGlobalLayoutListener(onGlobalLayoutListener);
                return;
            case 10:
                MainActivity mainactivity9 = this.activity;
                Intrinsics.checkNotNullParameter(mainactivity9, "this$0");
                // Closing happens on the caller's thread and finishes before the wipe thread
                // starts. The caller does not wait for the wipe.
                mainactivity9.CloseAllTabs(mainactivity9.sidePanel);
                MaintenanceAction deleteAllData = new MaintenanceAction(mainactivity9, 14);
                new Thread(deleteAllData).start();
                return;
            case 11:
                MainActivity mainactivity10 = this.activity;
                Intrinsics.checkNotNullParameter(mainactivity10, "this$0");

                MaintenanceAction backupTask = new MaintenanceAction(mainactivity10, 15);

                // The backup work of case 15 runs on a separate thread, so the caller returns at
                // once.
                new Thread(backupTask).start();
                return;
            case 12:
                MainActivity mainactivity11 = this.activity;
                Intrinsics.checkNotNullParameter(mainactivity11, "this$0");
                MaintenanceAction deleteSavedPagesTask = new MaintenanceAction(mainactivity11, 17);

                // Deleting saved pages, case 17, runs on its own thread.
                new Thread(deleteSavedPagesTask).start();
                return;
            case 13:
                MainActivity mainactivity12 = this.activity;
                Intrinsics.checkNotNullParameter(mainactivity12, "this$0");
                mainactivity12.clearCookiesAndCache(false);
                return;
            case 14:
                MainActivity mainactivity13 = this.activity;
                Intrinsics.checkNotNullParameter(mainactivity13, "this$0");
                // Takes the parent of getCacheDir, which is the app's private data directory
                // holding files, databases and preferences, and deletes it recursively.
                File cacheDir = mainactivity13.getCacheDir().getParentFile();
                Intrinsics.checkNotNullExpressionValue(cacheDir, "cacheDir.parentFile");
                FileUtils.deleteRecursively(cacheDir);
                // When reached through case 10, this whole case runs on that new thread, not the
                // UI thread.
                BrowserSettings.loadSettingsAsync(mainactivity13);
                return;
            case 15:
                MainActivity mainactivity14 = this.activity;
                Intrinsics.checkNotNullParameter(mainactivity14, "this$0");
                try {
                    // Starts from a fixed .fluxo name in the backup directory and lets uniqueFile
                    // choose the final file.
                    File file = new File(mainactivity14.backupDirectory(), "OrionsBackup.fluxo");

                    file = FileUtils.uniqueFile(file);

                    // Passed to backupTo. When it runs, case 18 posts the success message of case
                    // 20 to the UI thread.
                    MaintenanceAction createBackup = new MaintenanceAction(mainactivity14, 18);

                    FileUtils.backupTo(FileUtils.backupRootDir, file, createBackup);
                } catch (Exception e) {
                    // Any failure while naming or copying posts the error message of case 19 to
                    // the UI thread.
                    mainactivity14.runOnUiThread(new MaintenanceAction(mainactivity14, 19));
                }
                return;
            case 16:
                MainActivity mainactivity15 = this.activity;
                Intrinsics.checkNotNullParameter(mainactivity15, "this$0");
                TabStrip strip = mainactivity15.tabStrip;
                Intrinsics.checkNotNull(strip);
                // Requires tabStrip to be set; this turns snapping back on.
                strip.setCanSnap(true);
                return;
            case 17:
                MainActivity mainactivity16 = this.activity;
                Intrinsics.checkNotNullParameter(mainactivity16, "this$0");

                // Deletes the whole downloads directory and recreates it empty, so the folder
                // still exists for later use.
                FileUtils.deleteRecursively(FileUtils.downloadsDir);
                FileUtils.downloadsDir.mkdir();

                String string6 = mainactivity16.getString(R.string.delete_saved_pages_confirmation);

                ConstraintLayout constraintLayout5 = mainactivity16.rootLayout;
                Intrinsics.checkNotNull(constraintLayout5);
                PopupDialog.showMessage(string6, constraintLayout5);
                return;
            case 18:
                MainActivity mainactivity17 = this.activity;
                Intrinsics.checkNotNullParameter(mainactivity17, "this$0");
                // Only relays to the UI thread; case 20 shows the message itself.
                mainactivity17.runOnUiThread(new MaintenanceAction(mainactivity17, 20));
                return;
            case 19:
                MainActivity mainactivity18 = this.activity;
                Intrinsics.checkNotNullParameter(mainactivity18, "this$0");

                // Cases 19 and 20 show the backup error or completion message over the root
                // layout. Cases 15 and 18 post both of them through runOnUiThread.
                String string7 = mainactivity18.getString(R.string.backup_error);

                ConstraintLayout constraintLayout6 = mainactivity18.rootLayout;
                Intrinsics.checkNotNull(constraintLayout6);
                PopupDialog.showMessage(string7, constraintLayout6);
                return;
            case 20:
                MainActivity mainactivity19 = this.activity;
                Intrinsics.checkNotNullParameter(mainactivity19, "this$0");

                String string8 = mainactivity19.getString(R.string.backup_complete);

                ConstraintLayout constraintLayout7 = mainactivity19.rootLayout;
                Intrinsics.checkNotNull(constraintLayout7);
                PopupDialog.showMessage(string8, constraintLayout7);
                return;
            case 21:
                MainActivity context3 = this.activity;
                Intrinsics.checkNotNullParameter(context3, "$context");

                // Confirming the notice runs MiscActionTask 25.
                MiscActionTask task = new MiscActionTask(25);

                PopupDialog.DialogBuilder builder = new PopupDialog.DialogBuilder();

                String popupMsg = context3.getString(R.string.popup_notice);
                Intrinsics.checkNotNullExpressionValue(popupMsg, "context.getString(R.string.popup_notice)");

                // popup_notice must contain a blank line. Text before the first "\n\n" becomes the
                // title with a newline added, and the text after it becomes the message. Without a
                // blank line, parts.get(1) throws, and anything after a second blank line is
                // dropped.
                List parts = StringsKt.split(popupMsg, new String[]{"\n\n"}, false, 0);

                builder.title = (String) parts.get(0) + "\n";
                builder.message = (String) parts.get(1);
                builder.body = context3.getString(R.string.app_name);
                builder.confirmText = context3.getString(R.string.confirm);
                builder.onConfirm = task;
                builder.cancelable = false;
                builder.parent = context3.rootLayout;
                builder.buttonMode = 0;

                builder.show();
                return;
            case 22:
                MainActivity context4 = this.activity;
                Intrinsics.checkNotNullParameter(context4, "$context");
                try {
                    // Cases 22 and 23 turn autoplay disabling on and off. Only the enable path
                    // catches and prints errors.
                    BrowserSettings.setAutoplayDisabled(context4, true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;
            case 23:
                MainActivity context5 = this.activity;
                Intrinsics.checkNotNullParameter(context5, "$context");
                BrowserSettings.setAutoplayDisabled(context5, false);
                return;
            case 24:
                MainActivity context6 = this.activity;
                Intrinsics.checkNotNullParameter(context6, "$context");
                try {
                    File scriptFile = new File(FileUtils.backupRootDir, "corex");

                    // The reading script is copied from assets until a copy succeeds. A filled file
                    // is kept as is.
                    if (scriptFile.length() == 0) {
                        // A missing file also has length 0, so both a missing file and an empty
                        // file take this path.
                        scriptFile.createNewFile();

                        String script = FileUtils.readAsset(context6, "features/corex.js");

                        FileUtils.writeFile(scriptFile, script);
                    }

                    // A failure while copying also skips this call, since both share the try
                    // block.
                    BrowserSettings.setReadingMode(true, context6, true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;
            case 25:
                MainActivity context7 = this.activity;
                Intrinsics.checkNotNullParameter(context7, "$context");
                // Turning reading mode off needs no script and has no try block.
                BrowserSettings.setReadingMode(false, context7, true);
                return;
            case 26:
                MainActivity context8 = this.activity;
                Intrinsics.checkNotNullParameter(context8, "$context");
                try {
                    // Turns force zoom on; the default branch below turns it off.
                    BrowserSettings.setForceZoom(context8, true);
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
                return;
            default:
                MainActivity context9 = this.activity;
                Intrinsics.checkNotNullParameter(context9, "$context");
                BrowserSettings.setForceZoom(context9, false);
                return;
        }
    }
}
