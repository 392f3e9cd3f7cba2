package app.tasks;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import app.layout.PopupDialog;

import br.marcelo.monumentbrowser.PageView;

/**
 * Speed-dial tile menu "copy link": puts the tile's URL (its mainFile) on the clipboard, then
 * closes the menu.
 */
public final class CopyLinkListener implements Runnable {
    public final PageView page;
    public final PopupDialog popup;

    public CopyLinkListener(PageView page, PopupDialog popup) {
        this.page = page;
        this.popup = popup;
    }

    @Override
    public final void run() {
        String url = FileUtils.readFile(page.mainFile);
        ClipboardManager clipboard = (ClipboardManager) page.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("URL", url));
        popup.dismiss();
    }
}
