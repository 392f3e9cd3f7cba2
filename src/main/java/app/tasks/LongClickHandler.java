/*
 * Builds and shows a small pop-up menu at the point where the user long-pressed. The constructor
 * chosen decides the kind (0, 1 or 2), and the kind decides how the untyped anchor and activity
 * fields are cast. Kinds 0 and 1 offer a single Remove row, and kind 2 offers Rename, Share and
 * Remove for a file item. Each row's click runs a task object that gets the pop-up, the file and
 * the views it needs.
 */
package app.tasks;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.layout.Dimens;
import app.layout.PopupDialog;
import app.layout.RunnableWrapper;
import app.layout.SettingsRow;
import app.layout.TouchLabelLayout;

import br.marcelo.monumentbrowser.MainActivity;
import br.marcelo.monumentbrowser.R;

import java.io.File;

public final class LongClickHandler implements View.OnLongClickListener {
    /**
     * Set only by the constructors: 0 for a TouchTrackingLayout anchor, 1 for a TouchLabelLayout
     * anchor, and 2 for a file list item.
     */
    public final int kind;
    public final LinearLayout section;
    public final LinearLayout anchor;
    /**
     * Holds a MainActivity for kinds 0 and 1 and a FileListAdapter for kind 2, so it is typed as
     * Object and cast inside each branch.
     */
    public final Object activity;
    public final File file;

    @Override // android.view.View.OnLongClickListener
    public final boolean onLongClick(View view) {
        // The default branch handles kind 2, the only other value any constructor sets. Every
        // branch returns true, which consumes the long press.
        switch (this.kind) {
            case 0:
                TouchTrackingLayout sectionName = (TouchTrackingLayout) this.anchor;
                LinearLayout section = this.section;
                MainActivity mainActivity = (MainActivity) this.activity;
                File file = this.file;
                // The pop-up position is the anchor's window location plus the last touch offset
                // recorded inside it. For example, an anchor at (100, 400) touched at (20, 15)
                // gives (120, 415).
                int[] location = new int[2];
                sectionName.getLocationInWindow(location);
                location[0] += (int) sectionName.lastX;
                location[1] += (int) sectionName.lastY;
                ConstraintLayout mainLayout = mainActivity.mainLayout;
                // The size is 165 by 60 density-scaled units, which leaves room for one row.
                PopupDialog popupDialog = PopupDialog.showAtPosition(mainLayout, location, Dimens.scaleByDensity(165), Dimens.scaleByDensity(60));
                String removeLabel = mainActivity.getString(R.string.remove);
                Context context = popupDialog.getContext();
                SettingsRow removeRow = new SettingsRow(59506, context, removeLabel);
                // The remove task also gets the section and the anchor, so it can update both
                // views after removing the file.
                ActionTask task = new ActionTask(popupDialog, file, section, sectionName, mainActivity);
                removeRow.clickAction = new RunnableWrapper(task);
                popupDialog.addButton(removeRow);
                ConstraintLayout overlayLayout = mainActivity.overlayLayout;
                // The pop-up is only shown after its rows are added.
                popupDialog.show(overlayLayout, null);
                return true;
            // Unlike kind 0, this kind measures from the section's window location and adds the
            // label's recorded touch offset.
            case 1:
                LinearLayout section2 = this.section;
                TouchLabelLayout loadMore = (TouchLabelLayout) this.anchor;
                MainActivity mainActivity2 = (MainActivity) this.activity;
                File file2 = this.file;
                int[] location2 = new int[2];
                section2.getLocationInWindow(location2);
                location2[0] += (int) loadMore.touchX;
                location2[1] += (int) loadMore.touchY;
                ConstraintLayout mainLayout2 = mainActivity2.mainLayout;
                PopupDialog popupDialog2 = PopupDialog.showAtPosition(mainLayout2, location2, Dimens.scaleByDensity(165), Dimens.scaleByDensity(60));
                String removeLabel2 = mainActivity2.getString(R.string.remove);
                Context context2 = popupDialog2.getContext();
                SettingsRow removeRow2 = new SettingsRow(59506, context2, removeLabel2);
                // This removal task gets no anchor view. It works from the section and the
                // activity only.
                DispatchRunnable task2 = new DispatchRunnable(popupDialog2, file2, section2, mainActivity2);
                removeRow2.clickAction = new RunnableWrapper(task2);
                popupDialog2.addButton(removeRow2);
                ConstraintLayout overlayLayout2 = mainActivity2.overlayLayout;
                popupDialog2.show(overlayLayout2, null);
                return true;
            default:
                // File list item: every string and layout comes from the item view's MainActivity
                // context, not from the activity field.
                FileListAdapter.FileItemView itemView = (FileListAdapter.FileItemView) this.anchor;
                File file3 = this.file;
                LinearLayout entry = this.section;
                FileListAdapter adapter = (FileListAdapter) this.activity;
                int[] location3 = new int[2];
                itemView.getLocationInWindow(location3);
                location3[0] += (int) itemView.lastX;
                location3[1] += (int) itemView.lastY;
                ConstraintLayout mainLayout3 = itemView.getXcontext().mainLayout;
                // The height is 110 units, larger than the single-row menus, to fit three rows.
                PopupDialog popupDialog3 = PopupDialog.showAtPosition(mainLayout3, location3, Dimens.scaleByDensity(165), Dimens.scaleByDensity(110));
                String renameLabel = itemView.getXcontext().getString(R.string.rename);
                MainActivity renameContext = itemView.getXcontext();
                SettingsRow renameRow = new SettingsRow(57680, renameContext, renameLabel);
                // The last argument selects the action: 0 for rename and 1 for share, on the same
                // item, file and pop-up.
                FileMenuAction renameTask = new FileMenuAction(itemView, file3, popupDialog3, 0);
                renameRow.clickAction = new RunnableWrapper(renameTask);
                String shareLabel = itemView.getXcontext().getString(R.string.share);
                MainActivity shareContext = itemView.getXcontext();
                SettingsRow shareRow = new SettingsRow(59405, shareContext, shareLabel);
                FileMenuAction shareTask = new FileMenuAction(itemView, file3, popupDialog3, 1);
                shareRow.clickAction = new RunnableWrapper(shareTask);
                String removeLabel3 = itemView.getXcontext().getString(R.string.remove);
                MainActivity removeContext = itemView.getXcontext();
                SettingsRow removeRow3 = new SettingsRow(59506, removeContext, removeLabel3);
                ActionTask removeTask = new ActionTask(itemView, file3, popupDialog3, entry, adapter, 12);
                removeRow3.clickAction = new RunnableWrapper(removeTask);
                // Rows appear in the order they are added: Rename, then Share, then Remove.
                popupDialog3.addButton(renameRow);
                popupDialog3.addButton(shareRow);
                popupDialog3.addButton(removeRow3);
                ConstraintLayout overlayLayout3 = itemView.getXcontext().overlayLayout;
                popupDialog3.show(overlayLayout3, null);
                return true;
        }
    }

    /**
     * The argument order is what tells the three constructors apart and fixes the kind.
     */
    public LongClickHandler(LinearLayout section, TouchLabelLayout anchor, MainActivity activity, File file) {
        this.kind = 1;
        this.section = section;
        this.anchor = anchor;
        this.activity = activity;
        this.file = file;
    }

    public LongClickHandler(TouchTrackingLayout anchor, LinearLayout section, MainActivity activity, File file) {
        this.kind = 0;
        this.anchor = anchor;
        this.section = section;
        this.activity = activity;
        this.file = file;
    }

    public LongClickHandler(FileListAdapter.FileItemView anchor, File file, LinearLayout section, FileListAdapter activity) {
        this.kind = 2;
        this.anchor = anchor;
        this.file = file;
        this.section = section;
        this.activity = activity;
    }
}
