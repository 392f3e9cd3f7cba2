/*
 * Runs one of seven click behaviours, chosen by the action code given at construction, with
 * payload and context cast to the types that branch needs. Action 0 deletes a download's file and
 * removes its row. Action 1 runs a dismiss action and a cleanup, then refreshes notifications.
 * Actions 2 and 3 load a URL in the current tab. Action 4 opens a file, or asks before restoring a
 * .fluxo backup. Action 5 asks before clearing all downloads, and any other code starts a download
 * of the URL typed in a text box. Arguments of the wrong type fail with a ClassCastException only
 * when the click happens.
 */
package app.tasks;

import android.view.View;
import android.webkit.URLUtil;
import android.widget.EditText;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.layout.PopupDialog;
import app.layout.RunnableWrapper;
import app.model.LinkInfo;

import br.marcelo.monumentbrowser.BrowserSettings;
import br.marcelo.monumentbrowser.BrowserTab;
import br.marcelo.monumentbrowser.DownloadState;
import br.marcelo.monumentbrowser.DownloadUtils;
import br.marcelo.monumentbrowser.MainActivity;
import br.marcelo.monumentbrowser.Notifier;
import br.marcelo.monumentbrowser.R;
import br.marcelo.monumentbrowser.downloadService.NotificationActionService;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public final class ActionClickListener implements View.OnClickListener
{
    /**
     * Picks the branch in onClick: 0 to 5 each have their own case, and every other value falls to
     * the default download branch.
     */
    public final int action;
    /**
     * Untyped so that one class can serve every branch; each case casts it, for example to File in
     * case 0 or to MainActivity in cases 2 and 3.
     */
    public final Object payload;
    public final Object context;

    @Override
    public final void onClick(View view)
    {
        switch (this.action)
        {
            case 0: {
                //Delete Download
                final File targetFile = (File) this.payload;
                final DownloadState container = (DownloadState) this.context;
                Intrinsics.checkNotNullParameter(container, "$status");
                Intrinsics.checkNotNull(targetFile);
                // The file is deleted recursively, so a download stored as a directory goes with
                // all its contents, before its state leaves the shared downloads list.
                FileUtils.deleteRecursively(targetFile);
                final ArrayList<DownloadState> current = DownloadUtils.downloads;
                Intrinsics.checkNotNull(current);
                current.remove(container);
                // The row slides 350 px to the right of its current offset while fading to fully
                // transparent, and StatusUpdateTask in mode 2 runs only once that animation ends.
                container.container.animate().translationX(container.container.getTranslationX() + 350.0f).alpha(0.0f).withEndAction(new StatusUpdateTask(container, 2));
                break;
            }
            case 1: {
                // DismissAction
                final Ref.ObjectRef<DownloadState> container = (Ref.ObjectRef) this.payload;
                final Ref.ObjectRef<Runnable> cleanUp = (Ref.ObjectRef) this.context;
                Intrinsics.checkNotNullParameter(container, "$contentDownloading");
                Intrinsics.checkNotNullParameter(cleanUp, "$cleanUp");
                // Both arguments are Ref.ObjectRef holders, so the DownloadState and the cleanup
                // Runnable are read at click time and reflect whatever was assigned after this
                // listener was built.
                final RunnableWrapper dismissAction = container.element.secondaryRow.clickAction;
                Intrinsics.checkNotNull(dismissAction);
                // The row's own dismiss action runs first, then the shared cleanup, and the
                // notification refresh comes last.
                dismissAction.run();
                cleanUp.element.run();
                Notifier.refresh();
                break;
            }
            case 2: {
                // Load the source in the current tab with the page as referer
                final MainActivity activity = (MainActivity) this.payload;
                final String src = (String) this.context;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                Intrinsics.checkNotNullParameter(src, "$src");
                // Any open file chooser is closed before navigating.
                if (activity.fileInput != null) activity.closeFileChooser();
                // With no current tab this branch loads nothing.
                if (activity.currentTab != null) {
                    final HashMap<String, String> headers = new HashMap<String, String>();
                    BrowserTab value = activity.currentTab;
                    Intrinsics.checkNotNull(value);
                    // The current page URL becomes the Referer header; if the WebView has no URL
                    // yet, getUrl returns null and checkNotNull throws.
                    final String url = value.webView.getUrl();
                    Intrinsics.checkNotNull(url);
                    headers.put("Referer", url);
                    value = activity.currentTab;
                    Intrinsics.checkNotNull(value);
                    value.webView.loadUrl(src, headers);
                    break;
                }
                break;
            }
            case 3: {
                // Open the link in the current tab, or in a new one
                final MainActivity activity = (MainActivity) this.payload;
                final LinkInfo linkInfo = (LinkInfo) this.context;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                final BrowserTab currentTab = activity.currentTab;
                if (currentTab != null) {
                    Intrinsics.checkNotNull(linkInfo);
                    currentTab.navigate(linkInfo.url);
                }
                else {
                    // With no tab open, a new tab is created and laid out before navigating, and
                    // the home page is then closed over it.
                    final BrowserTab tab = activity.newTab();
                    tab.refreshLayout();
                    Intrinsics.checkNotNull(linkInfo);
                    tab.navigate(linkInfo.url);
                    activity.CloseHomePage(null);
                }
                // The toolbar is refreshed in both branches, so it shows the tab that just
                // navigated.
                activity.updateToolbar();
                break;
            }
            case 4: {
                // Open the file, or restore a .fluxo backup after confirmation
                final File file = (File) this.payload;
                final FileListAdapter.FileItemView context2 = (FileListAdapter.FileItemView) this.context;
                Intrinsics.checkNotNullParameter(context2, "this$0");
                final String name = file.getName();
                Intrinsics.checkNotNullExpressionValue(name, "file.name");
                // For example, "backup.fluxo" leads to the restore confirmation, while "photo.jpg"
                // is handed to the file opener.
                final boolean endsWith = name.endsWith(".fluxo");
                final MainActivity activity2 = context2.getXcontext();
                activity2.getClass();
                if (endsWith) {
                    final String string = activity2.getString(R.string.backup_override);
                    // Mode 1 runs only if the user confirms, and it starts the actual extraction
                    // on a new thread.
                    final FolderTask restoreTask = new FolderTask(activity2, file, 1);
                    final ConstraintLayout rootLayout = activity2.rootLayout;
                    Intrinsics.checkNotNull(rootLayout);
                    PopupDialog.showConfirm(string, restoreTask, rootLayout);
                }
                else {
                    new NotificationActionService.FileOpener(file, activity2);
                }
                break;
            }
            case 5: {
                //All downloads action
                final FileListAdapter.FileItemView sourceView = (FileListAdapter.FileItemView) this.payload;
                final FileListAdapter adapter = (FileListAdapter) this.context;
                Intrinsics.checkNotNullParameter(sourceView, "this$0");
                Intrinsics.checkNotNullParameter(adapter, "this$1");
                final ClearHistoryTask clearHistoryTask = new ClearHistoryTask(adapter, sourceView, 0);
                final MainActivity activity3 = sourceView.getXcontext();
                activity3.getClass();
                final String string2 = activity3.getString(R.string.delete_file);
                final String string3 = activity3.getString(R.string.all_downloads);
                // The prompt joins the two strings with a space and adds " ?"; ClearHistoryTask in
                // mode 0 runs only on confirmation.
                PopupDialog.showConfirm(string2 + " " + string3 + " ?", clearHistoryTask, activity3.rootLayout);
                break;
            }
            default: {
                // Download the URL typed in the box
                final EditText editText = (EditText) this.payload;
                final FileListAdapter.FileItemView fileItemView = (FileListAdapter.FileItemView) this.context;
                Intrinsics.checkNotNullParameter(editText, "$URLBox");
                Intrinsics.checkNotNullParameter(fileItemView, "this$0");
                final String string4 = editText.getText().toString();
                if (string4.length() < 5 || !string4.startsWith("http")) {
                    break;
                }
                final String guessFileName = URLUtil.guessFileName(string4, null, null);
                final MainActivity activity4 = fileItemView.getXcontext();
                Intrinsics.checkNotNullExpressionValue(guessFileName, "name");
                MainActivity.startDownload(activity4, guessFileName, string4, BrowserSettings.UserAgent.userAgent, null, null, 96);
                break;
            }
        }
    }

    public ActionClickListener(final int action, final Object payload, final Object context) {
        super();
        this.action = action;
        this.payload = payload;
        this.context = context;
    }
}
