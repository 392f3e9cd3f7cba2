/*
 * Long-press handler for a download row. While the download is unfinished, it opens a small popup
 * at the touch point with a cancel row, an optional URL edit row and a cancel-all row. Each row is
 * wired to a runnable that receives the popup and the DownloadState. Finished downloads get no
 * menu.
 */
package app.tasks;

import android.view.View;

import br.marcelo.monumentbrowser.DownloadState;
import br.marcelo.monumentbrowser.MainActivity;
import br.marcelo.monumentbrowser.R;

import app.util.FileScanner;
import app.layout.Dimens;
import app.layout.PopupDialog;
import app.layout.RunnableWrapper;
import app.layout.SettingsRow;
import app.layout.TouchLabelLayout;

public final class ItemLongClickListener implements View.OnLongClickListener {
    public final MainActivity activity;
    public final TouchLabelLayout option;
    public final DownloadState item;


    public ItemLongClickListener(DownloadState item, TouchLabelLayout option, MainActivity activity) {
        super();
        this.item = item;
        this.option = option;
        this.activity = activity;
    }

    @Override
    public final boolean onLongClick(View it) {
        DownloadState item = this.item;
        TouchLabelLayout option = this.option;
        MainActivity activity = this.activity;

        if (!item.completed) {
            int[] pos = new int[2];
            it.getLocationInWindow(pos);
            // The view's window position is offset by the touch point recorded on the row. For
            // example, a view at (40,300) touched at (25,12) puts the popup at (65,312).
            pos[0] += (int)option.touchX;
            pos[1] += (int)option.touchY;
            PopupDialog popup = PopupDialog.showAtPosition(FileScanner.instance.rootLayout, pos, Dimens.scaleByDensity(180), Dimens.scaleByDensity(110));
            SettingsRow cancelRow = new SettingsRow(58825, popup.getContext(), activity.getString(R.string.cancelar));
            MultiActionRunnable cancelAction = new MultiActionRunnable(2, popup, item);
            cancelRow.clickAction = new RunnableWrapper(cancelAction);
            popup.addButton(cancelRow);
            // The URL edit row is added only when the download has a progressListener.
            if (item.progressListener != null) {
                SettingsRow editRow = new SettingsRow(57680, popup.getContext(), activity.getString(R.string.edit) + " URL");
                popup.addButton(editRow);
                DialogActionRunnable editAction = new DialogActionRunnable(popup, activity, item);
                editRow.clickAction = new RunnableWrapper(editAction);
            }

            SettingsRow cancelAllRow = new SettingsRow(58825, popup.getContext(), activity.getString(R.string.cancelar_all));
            // Same class as the edit action, but item and activity are passed in swapped order,
            // which selects a different constructor.
            DialogActionRunnable cancelAllAction = new DialogActionRunnable(popup, item, activity);
            cancelAllRow.clickAction = new RunnableWrapper(cancelAllAction);
            popup.addButton(cancelAllRow);
            popup.show(FileScanner.instance.overlayLayout, null);
        }

        // Returning true consumes the long press in both branches, even when no popup was shown.
        return true;
    }

}
