/*
 * Builds a small popup menu at the point of a long press, in one of two layouts fixed by the
 * constructor used. Kind 0 serves an item backed by a URL, a title and a folder, and offers open,
 * share and remove rows. Kind 1 serves a link option inside a section, and offers open and remove
 * rows. Both place the popup at a view's window location plus a stored touch offset, attach each
 * row's action through RunnableWrapper, and report the long press as consumed.
 */
package app.tasks;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.layout.PopupDialog;
import app.layout.RunnableWrapper;
import app.layout.SettingsRow;
import app.layout.TouchLabelLayout;
import app.layout.Dimens;
import app.model.LinkInfo;
import br.marcelo.monumentbrowser.MainActivity;
import br.marcelo.monumentbrowser.R;
import kotlin.jvm.internal.Intrinsics;

import java.io.File;

public final class LongPressMenuListener implements View.OnLongClickListener {
    /**
     * data, file and title hold different types per kind. For kind 0 they are a URL String, a
     * folder and a title String; for kind 1 they are the section layout, a file and a LinkInfo.
     */
    public final Object data;
    public final MainActivity activity;
    public final File file;
    /**
     * anchor is a TouchTrackingLayout for kind 0 and a TouchLabelLayout for kind 1.
     */
    public final LinearLayout anchor;
    public final int kind;
    public final Object title;

    @Override
    public final boolean onLongClick(View v) {
        switch (kind) {
            case 0: {
                // Only the first constructor sets kind 0, and it takes exactly these types, so
                // these casts cannot fail.
                TouchTrackingLayout surface = (TouchTrackingLayout) anchor;
                MainActivity activity = (MainActivity) this.activity;
                String url = (String) data;
                File folder = (File) file;
                String title = (String) this.title;
                Intrinsics.checkNotNullParameter(surface, "$surface");
                Intrinsics.checkNotNullParameter(activity, "this$0");
                Intrinsics.checkNotNullParameter(url, "$url");
                Intrinsics.checkNotNullParameter(folder, "$folder");
                Intrinsics.checkNotNullParameter(title, "$title");
                int[] coords = new int[2];
                // The popup origin is the surface's window position plus the last touch point it
                // tracked. For example, a surface at (0, 300) touched at (120, 40) opens at (120,
                // 340).
                surface.getLocationInWindow(coords);
                coords[0] += (int) surface.lastX;
                coords[1] += (int) surface.lastY;
                ConstraintLayout popupAnchor = activity.overlayLayout;
                // overlayLayout must be non-null; checkNotNull throws before any popup is built.
                Intrinsics.checkNotNull(popupAnchor);
                // Both sizes passed are 160, scaled by screen density through
                // Dimens.scaleByDensity.
                PopupDialog dialog = PopupDialog.showAtPosition(popupAnchor, coords, Dimens.scaleByDensity(160), Dimens.scaleByDensity(160));
                String linkLabel = activity.getString(R.string.open_link);
                Context context = dialog.getContext();
                // Both kinds use 59403 as the first SettingsRow argument for the open row and
                // 59506 for the remove row.
                SettingsRow linkRow = new SettingsRow(59403, context, linkLabel);
                // Each row action receives the dialog along with the data it acts on.
                UrlActionRunnable linkAction = new UrlActionRunnable(activity, url, dialog, 1);
                linkRow.clickAction = new RunnableWrapper(linkAction);
                String shareLabel = activity.getString(R.string.share);
                Context context2 = dialog.getContext();
                SettingsRow shareRow = new SettingsRow(59405, context2, shareLabel);
                ActionTask shareAction = new ActionTask(dialog, folder, activity, title, url);
                shareRow.clickAction = new RunnableWrapper(shareAction);
                String rem = activity.getString(R.string.remove);
                Context context3 = dialog.getContext();
                SettingsRow close = new SettingsRow(59506, context3, rem);
                DispatchRunnable close_tab = new DispatchRunnable(dialog, surface, activity, folder);
                close.clickAction = new RunnableWrapper(close_tab);
                // Rows appear in the order they are added: open, share, remove.
                dialog.addButton(linkRow);
                dialog.addButton(shareRow);
                dialog.addButton(close);
                ConstraintLayout popupHost = activity.overlayLayout;
                Intrinsics.checkNotNull(popupHost);
                // The popup is shown in the same overlay it was positioned against.
                dialog.show(popupHost, null);
                // Returning true marks the long press as consumed.
                return true;
            }
            default: {
                // Here the base position comes from the pressed view v, and the offset from touchX
                // and touchY stored on the option.
                TouchLabelLayout option = (TouchLabelLayout) anchor;
                MainActivity activity = (MainActivity) this.activity;
                LinearLayout xsection = (LinearLayout) data;
                LinkInfo plink = (LinkInfo) this.title;
                File xfile = (File) file;
                Intrinsics.checkNotNullParameter(option, "$option");
                Intrinsics.checkNotNullParameter(activity, "this$0");
                Intrinsics.checkNotNullParameter(xsection, "$xsection");
                // plink is the one object not passed through checkNotNullParameter, so a null
                // LinkInfo reaches ActionTask.
                Intrinsics.checkNotNullParameter(xfile, "$xfile");
                int[] coords = new int[2];
                v.getLocationInWindow(coords);
                coords[0] += (int) option.touchX;
                coords[1] += (int) option.touchY;
                // The sizes here are 160 and 110 density-scaled units.
                PopupDialog dialog = PopupDialog.showAtPosition(activity.overlayLayout, coords, Dimens.scaleByDensity(160), Dimens.scaleByDensity(110));
                String linkLabel = activity.getString(R.string.open_link);
                Context context = dialog.getContext();
                SettingsRow linkRow = new SettingsRow(59403, context, linkLabel);
                // MultiActionRunnable is built with kind 6 and receives the dialog and the option.
                MultiActionRunnable linkAction = new MultiActionRunnable(6, dialog, option);
                linkRow.clickAction = new RunnableWrapper(linkAction);
                String rem = activity.getString(R.string.remove);
                Context context2 = dialog.getContext();
                SettingsRow remRow = new SettingsRow(59506, context2, rem);
                // The remove action receives the pressed view, its section, the link and the file.
                ActionTask remAction = new ActionTask(dialog, v, xsection, plink, xfile);
                remRow.clickAction = new RunnableWrapper(remAction);
                dialog.addButton(linkRow);
                dialog.addButton(remRow);
                dialog.show(activity.overlayLayout, null);
                return true;
            }
        }
    }

    /**
     * Sets kind 0, for URL items on a touch-tracking surface.
     */
    public LongPressMenuListener(TouchTrackingLayout s, MainActivity a, String u, File f, String t) {
        this.kind = 0;
        this.anchor = s;
        this.activity = a;
        this.data = u;
        this.file = f;
        this.title = t;
    }

    /**
     * Sets kind 1. The LinkInfo goes into title and the section goes into data.
     */
    public LongPressMenuListener(TouchLabelLayout option, MainActivity activity, LinearLayout xsection, LinkInfo plink, File xfile) {
        this.kind = 1;
        this.anchor = option;
        this.activity = activity;
        this.data = xsection;
        this.title = plink;
        this.file = xfile;
    }
}
