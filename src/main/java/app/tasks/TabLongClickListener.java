/*
 * Handles a long press on a page tile. The tile pulses down to half size and back, and a popup
 * menu opens at the touch point with rows labelled popup, edit, copy link, create shortcut and
 * remove. The popup row is left out in low-RAM mode. Each row's action receives the tile and the
 * popup.
 */
package app.tasks;

import android.content.Context;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.layout.Dimens;
import app.layout.PopupDialog;
import app.layout.RunnableWrapper;
import app.layout.SettingsRow;

import br.marcelo.monumentbrowser.BrowserSettings;
import br.marcelo.monumentbrowser.MainActivity;
import br.marcelo.monumentbrowser.OpenPageTask;
import br.marcelo.monumentbrowser.PageView;
import br.marcelo.monumentbrowser.R;

public final class TabLongClickListener implements View.OnLongClickListener {
    public final PageView anchor;

    public TabLongClickListener(PageView pv) {
        this.anchor = pv;
    }

    @Override
    public final boolean onLongClick(View view) {
        // Shrinks over 350 ms, then the end action scales the tile back over another 350 ms, 700
        // ms in all.
        anchor.animate()
            .scaleX(0.5F)
            .scaleY(0.5F)
            .setDuration(350L)
            .withEndAction(new Runnable() {
                @Override
                public final void run() {
                    TabLongClickListener.this.anchor.animate()
                        .scaleX(1.0F)
                        .scaleY(1.0F)
                        .setDuration(350L)
                        .withEndAction(new TabAnimationEndRunnable())
                        .start();
                }
            })
            .start();

        PageView pv = anchor;

        // The tile's context must be MainActivity, or this cast throws.
        ConstraintLayout parent = ((MainActivity) pv.getContext()).rootLayout;
        int[] loc = new int[2];
        pv.getLocationInWindow(loc);

        // The tile's window position plus the stored touch offset gives the press point. For
        // example, a tile at (100, 400) touched at (30, 20) opens the popup at (130, 420).
        loc[0] = (int)(loc[0] + pv.downX);
        loc[1] = (int)(loc[1] + pv.downY);

        PopupDialog popup = PopupDialog.showAtPosition(
            parent, loc,
            Dimens.scaleByDensity(185),
            Dimens.scaleByDensity(280)
        );

        // popup
        SettingsRow popupRow;
        {
            String text = pv.getContext().getString(R.string.popup);
            android.content.Context ctx = popup.getContext();
            popupRow = new SettingsRow(
                57451,
                ctx,
                text
            );

            RunnableWrapper action = new RunnableWrapper(
                new OpenPageTask(pv, popup)
            );
            popupRow.clickAction = action;
        }

        // edit
        SettingsRow editRow;
        {
            String text = pv.getContext().getString(R.string.edit);
            android.content.Context ctx = popup.getContext();
            editRow = new SettingsRow(
                57680,
                ctx,
                text
            );

            RunnableWrapper action = new RunnableWrapper(
                new BookmarkDialogRunnable(pv, popup)
            );
            editRow.clickAction = action;
        }

        // shortcut
        SettingsRow shortcutRow;
        {
            String text = pv.getContext().getString(R.string.create_shortcut);
            // Unlike the other rows, this row is built with the tile's context rather than the
            // popup's context.
            android.content.Context ctx = pv.getContext();
            shortcutRow = new SettingsRow(
                58298,
                ctx,
                text
            );

            // Its action is set directly rather than wrapped in RunnableWrapper, and it also
            // receives the row itself.
            shortcutRow.clickAction = new AddShortcutAction(pv, shortcutRow, popup);
        }

        // copy
        SettingsRow copyRow;
        {
            String text = pv.getContext().getString(R.string.copy_link);
            android.content.Context ctx = popup.getContext();
            copyRow = new SettingsRow(
                57677,
                ctx,
                text
            );

            RunnableWrapper action = new RunnableWrapper(
                new CopyLinkListener(pv, popup)
            );
            copyRow.clickAction = action;
        }

        // remove
        SettingsRow removeRow;
        {
            String text = pv.getContext().getString(R.string.remove);
            Context ctx = popup.getContext();
            removeRow = new SettingsRow(
                59506,
                ctx,
                text
            );

            RunnableWrapper action = new RunnableWrapper(
                new RemoveTileAction(pv, popup)
            );
            removeRow.clickAction = action;
        }

        // The order of addition fixes the menu order: popup, edit, copy link, shortcut, remove.
        // This differs from the order in which the rows were built.
        if (!BrowserSettings.lowRamMode) {
            popup.addButton(popupRow);
        }

        popup.addButton(editRow);
        popup.addButton(copyRow);
        popup.addButton(shortcutRow);
        popup.addButton(removeRow);

        popup.show(parent, null);
        // Consumes the long press so no ordinary click follows.
        return true;
    }
}
