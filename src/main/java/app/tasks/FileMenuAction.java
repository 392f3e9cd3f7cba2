package app.tasks;

import app.tasks.FileListAdapter.FileItemView;
import app.layout.PopupDialog;

import br.marcelo.monumentbrowser.MainActivity;
import br.marcelo.monumentbrowser.R;

import java.io.File;

/**
 * Menu action on a file: mode 0 asks for a new name, any other mode passes the file to the
 * activity. The menu is dismissed afterwards.
 */
public final class FileMenuAction implements Runnable {
    public final int mode;
    public final FileItemView owner;
    public final File file;
    public final PopupDialog menu;

    public FileMenuAction(FileItemView owner, File file, PopupDialog menu, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.file = file;
        this.menu = menu;
    }

    @Override
    public final void run() {
        final File file;
        final PopupDialog menu;
        switch (this.mode) {
            // Opens a rename dialog prefilled with the current name. ValueCallbackAction(1, file)
            // handles the entered name.
            case 0 -> {
                FileItemView owner = this.owner;
                file = this.file;
                menu = this.menu;
                MainActivity activity = owner.getXcontext();
                String title = activity.getString(R.string.rename);
                String name = file.getName();
                activity.showPrompt(title, name, new ValueCallbackAction(1, file));
            }
            default -> {
                FileItemView owner = this.owner;
                file = this.file;
                menu = this.menu;
                MainActivity activity = owner.getXcontext();
                activity.openFile(file, null);
            }
        }

        // Runs in both modes, after the dialog is shown or the file is opened.
        menu.dismiss();
    }
}
