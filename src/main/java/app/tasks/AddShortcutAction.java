/*
 * Closes the popup and then builds a shortcut tile from the text read from the page's label file
 * and main file, plus the page's file. The dialog is removed before createTile runs, so it is
 * already gone if tile creation throws.
 */
package app.tasks;

import app.layout.PopupDialog;
import app.layout.RunnableWrapper;
import app.layout.SettingsRow;

import br.marcelo.monumentbrowser.PageView;

public final class AddShortcutAction extends RunnableWrapper {

    public final PageView page;
    public final PopupDialog dialog;

    public AddShortcutAction(PageView page, SettingsRow view, PopupDialog dialog) {
        super(view);
        this.page = page;
        this.dialog = dialog;
    }

    @Override
    public final void run() {
        PageView pageView = this.page;
        PopupDialog popup = this.dialog;

        popup.removeSelf();
        // Both files are read when run executes, so the tile gets their contents at click time.
        new ShortcutHelper().createTile(
                pageView.getContext(),
                FileUtils.readFile(pageView.labelFile),
                FileUtils.readFile(pageView.mainFile),
                pageView.file
        );
    }
}
