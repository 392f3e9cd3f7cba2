/*
 * Dismisses a popup and then clicks the tab's action button in code, replaying that button's own
 * action.
 */
package app.tasks;

import app.layout.PopupDialog;
import app.layout.SettingsRow;

import br.marcelo.monumentbrowser.TabView;

public final class DismissClickRunnable implements Runnable {
    public final TabView tab;
    public final PopupDialog dialog;
    public final SettingsRow button;

    public DismissClickRunnable(TabView tab, PopupDialog dialog, SettingsRow button) {
        this.tab = tab;
        this.dialog = dialog;
        this.button = button;
    }

    @Override
    public final void run() {
        PopupDialog popupDialog = this.dialog;
        TabView clickedTab = this.tab;
        SettingsRow btn = this.button;

        popupDialog.dismiss();

        // Sound effects are turned off on the row, and nothing here turns them back on, so the row
        // stays silent afterwards.
        btn.setSoundEffectsEnabled(false);
        clickedTab.actionButton.performClick();
    }
}
