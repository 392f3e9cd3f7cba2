/*
 * Removes a speed-dial tile from its menu: dismisses the pop-up, animates the tile out, then drops
 * its profile folder from the speed-dial adapter and deletes the folder on disk.
 */
package app.tasks;

import br.marcelo.monumentbrowser.MainActivity;
import br.marcelo.monumentbrowser.PageView;

import app.layout.PopupDialog;

public final class RemoveTileAction implements Runnable {
    public final PageView view;
    public final PopupDialog popup;

    public RemoveTileAction(PageView view, PopupDialog popup) {
        this.view = view;
        this.popup = popup;
    }

    @Override // java.lang.Runnable
    public final void run() {
        PopupDialog popupDialog = this.popup;
        popupDialog.dismiss();
        final PageView pageView = this.view;
        // The fade and the downward slide both run for 300 milliseconds, at the same time.
        pageView.animate().alpha(0.0f).setDuration(300L);
        PageView pageView2 = this.view;
        // The tile slides down by its own measured height. The adapter is changed only in the end
        // action, so the tile finishes animating before the list redraws without it.
        pageView2.animate().translationY(pageView2.getMeasuredHeight()).setDuration(300L).withEndAction(new Runnable() {
            @Override // java.lang.Runnable
            public final void run() {
                PageView pageView3 = RemoveTileAction.this.view;
                ((MainActivity) pageView3.getContext()).speedDial.adapter.folders.remove(pageView3.profileDir);
                ((MainActivity) pageView3.getContext()).speedDial.adapter.notifyDataSetChanged();
            }
        });
        // Delete the profile directory off the UI thread.
        new Thread(new Runnable() {
            @Override // java.lang.Runnable
            public final void run() {
                // Deletion runs on its own thread, alongside the animation, so it may finish
                // before or after the adapter update.
                FileUtils.deleteRecursively(RemoveTileAction.this.view.profileDir);
            }
        }).start();
    }
}
