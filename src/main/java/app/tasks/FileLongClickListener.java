/*
 * Builds a popup with two buttons and places it where the user pressed. The pressed view's
 * recorded touch offset is added to a container's position in the window to find that spot. The
 * constructor used sets mode, and mode decides the type header is cast to and which remove action
 * is attached: ActionTask kind 10 for the header, DispatchRunnable for the load-more row. Both
 * modes hand the same Ref.ObjectRef title holder to AddCustomFilterTask. Both buttons are added
 * before menu.show displays the popup in contentLayout.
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

import kotlin.jvm.internal.Ref;

/**
 * Long-click handler for a file section's header row ({@code mode} 0) or its load-more row
 * ({@code mode} 1). Shows a popup at the touch point with remove and mark-as-ad actions.
 */
public final class FileLongClickListener implements View.OnLongClickListener {
    /**
     * The header constructor sets 0 and the load-more constructor sets 1. Any value other than 0
     * runs the load-more branch.
     */
    public final int mode;
    public final LinearLayout section;
    /**
     * Declared as LinearLayout but cast in onLongClick to TouchTrackingLayout in mode 0 or
     * TouchLabelLayout in mode 1.
     */
    public final LinearLayout header;
    public final MainActivity activity;
    public final File file;
    /**
     * FileRowBuilder passes the outer section that both the header and the content section were
     * added to.
     */
    public final LinearLayout xsection;
    public final Ref.ObjectRef title;

    @Override
    public final boolean onLongClick(View view) {
        switch (mode) {
            case 0 -> {
                TouchTrackingLayout header = (TouchTrackingLayout) this.header;
                LinearLayout section = this.section;
                MainActivity activity = this.activity;
                File file = this.file;
                LinearLayout xsection = this.xsection;
                Ref.ObjectRef title = this.title;
                // The header's window position plus the last touch point inside it. A header at
                // (0, 400) touched at (120, 30) anchors the popup at (120, 430).
                int[] location = new int[2];
                header.getLocationInWindow(location);
                location[0] += (int) header.lastX;
                location[1] += (int) header.lastY;
                ConstraintLayout root = activity.rootLayout;
                PopupDialog menu = PopupDialog.showAtPosition(root, location, Dimens.scaleByDensity(165), Dimens.scaleByDensity(60));
                String removeText = activity.getString(R.string.remove);
                Context context = menu.getContext();
                SettingsRow removeRow = new SettingsRow(59506, context, removeText);
                ActionTask removeAction = new ActionTask(menu, file, section, header, xsection, 10);
                removeRow.clickAction = new RunnableWrapper(removeAction);
                String markText = activity.getString(R.string.mark_as_ad);
                // Only the first space-separated word of the mark-as-ad string is shown. A string
                // with no space is used whole.
                String markLabel = markText.split(" ")[0];
                Context markContext = menu.getContext();
                SettingsRow markRow = new SettingsRow(58276, markContext, markLabel);
                AddCustomFilterTask markAction = new AddCustomFilterTask(menu, activity, title, 0);
                markRow.clickAction = new RunnableWrapper(markAction);
                menu.addButton(removeRow);
                menu.addButton(markRow);
                ConstraintLayout content = activity.contentLayout;
                menu.show(content, null);
                // Returning true consumes the long click.
                return true;
            }
            default -> {
                LinearLayout section = this.section;
                TouchLabelLayout loadMore = (TouchLabelLayout) this.header;
                MainActivity activity = this.activity;
                File file = this.file;
                LinearLayout xsection = this.xsection;
                Ref.ObjectRef title = this.title;
                int[] location = new int[2];
                // Anchors on section's window position, not loadMore's, and adds loadMore's
                // recorded touch offset.
                section.getLocationInWindow(location);
                location[0] += (int) loadMore.touchX;
                location[1] += (int) loadMore.touchY;
                ConstraintLayout root = activity.rootLayout;
                PopupDialog menu = PopupDialog.showAtPosition(root, location, Dimens.scaleByDensity(165), Dimens.scaleByDensity(60));
                String removeText = activity.getString(R.string.remove);
                Context context = menu.getContext();
                SettingsRow removeRow = new SettingsRow(59506, context, removeText);
                // Remove uses the four-argument DispatchRunnable, which is not given the load-more
                // row, where the header branch passes its header to ActionTask.
                DispatchRunnable removeAction = new DispatchRunnable(menu, file, section, xsection);
                removeRow.clickAction = new RunnableWrapper(removeAction);
                String markText = activity.getString(R.string.mark_as_ad);
                String markLabel = markText.split(" ")[0];
                Context markContext = menu.getContext();
                SettingsRow markRow = new SettingsRow(58276, markContext, markLabel);
                // AddCustomFilterTask mode 1 here versus mode 0 for the header, with the same shared
                // title holder.
                AddCustomFilterTask markAction = new AddCustomFilterTask(menu, activity, title, 1);
                markRow.clickAction = new RunnableWrapper(markAction);
                menu.addButton(removeRow);
                menu.addButton(markRow);
                ConstraintLayout content = activity.contentLayout;
                menu.show(content, null);
                return true;
            }
        }
    }

    /**
     * Taking section before a TouchLabelLayout selects mode 1. The other constructor takes a
     * TouchTrackingLayout first.
     */
    public FileLongClickListener(LinearLayout section, TouchLabelLayout header, MainActivity activity, File file, LinearLayout xsection, Ref.ObjectRef title) {
        this.mode = 1;
        this.section = section;
        this.header = header;
        this.activity = activity;
        this.file = file;
        this.xsection = xsection;
        this.title = title;
    }

    /**
     * Taking a TouchTrackingLayout before section selects mode 0.
     */
    public FileLongClickListener(TouchTrackingLayout header, LinearLayout section, MainActivity activity, File file, LinearLayout xsection, Ref.ObjectRef title) {
        this.mode = 0;
        this.header = header;
        this.section = section;
        this.activity = activity;
        this.file = file;
        this.xsection = xsection;
        this.title = title;
    }
}
