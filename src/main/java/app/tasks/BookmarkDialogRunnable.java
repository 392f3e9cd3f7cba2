/*
 * Dismisses its dialog and builds Title and URL fields from the page's text and the contents of
 * its main file. It passes these fields, with a thumbnail task, to the activity's field dialog.
 */
package app.tasks;

import app.layout.PopupDialog;

import br.marcelo.monumentbrowser.LoadThumbnailTask;
import br.marcelo.monumentbrowser.MainActivity;
import br.marcelo.monumentbrowser.PageView;

public final class BookmarkDialogRunnable implements Runnable {
    public final PageView page;
    public final PopupDialog dialog;

    public BookmarkDialogRunnable(PageView page, PopupDialog dialog) {
        this.page = page;
        this.dialog = dialog;
    }

    @Override
    public final void run() {
        dialog.dismiss();

        PageView selected = this.page;

        MainActivity.ItemInfo titleInfo = new MainActivity.ItemInfo("Title", selected.getText());
        MainActivity.ItemInfo urlInfo = new MainActivity.ItemInfo(
                "URL",
                FileUtils.readFile(selected.mainFile)
        );

        MainActivity.ItemInfo[] items = new MainActivity.ItemInfo[] {
                titleInfo,
                urlInfo
        };

        // The task receives the same two ItemInfo objects placed in the array, so it and the
        // dialog share those instances; the page's context must be a MainActivity or the cast
        // throws.
        LoadThumbnailTask task = new LoadThumbnailTask(selected, titleInfo, urlInfo);
        ((MainActivity) selected.getContext()).showFieldsDialog(items, task);
    }
}
