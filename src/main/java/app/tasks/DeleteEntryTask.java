/*
 * Removes one file row from a FileListAdapter with an animation. The mode-0 task slides the row
 * 150 pixels right while fading it out over 350 ms. When the animation ends, it runs a mode-1 task
 * built from the same objects. Mode 1 deletes the file, drops it from the adapter list, notifies
 * the adapter, and restores the row's alpha and offset.
 */
package app.tasks;

import android.net.Uri;
import android.view.View;
import android.widget.LinearLayout;

import app.tasks.FileListAdapter.FileItemView;
import kotlin.jvm.internal.Intrinsics;

import java.io.File;
import java.util.ArrayList;

public final class DeleteEntryTask implements Runnable {
    public final int mode;
    public final FileItemView row;
    public final File file;
    public final LinearLayout entry;
    public final FileListAdapter owner;

    /**
     * This argument order, file first, builds the completion step (mode 1).
     */
    public DeleteEntryTask(File file, LinearLayout linearLayout, FileListAdapter fileListAdapter, FileItemView row) {
        this.mode = 1;
        this.file = file;
        this.entry = linearLayout;
        this.owner = fileListAdapter;
        this.row = row;
    }

    /**
     * This argument order, row first, builds the animation step (mode 0).
     */
    public DeleteEntryTask(FileItemView row, File file, LinearLayout linearLayout, FileListAdapter fileListAdapter) {
        this.mode = 0;
        this.row = row;
        this.file = file;
        this.entry = linearLayout;
        this.owner = fileListAdapter;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                FileItemView row = this.row;
                File file = this.file;
                LinearLayout entry = this.entry;
                FileListAdapter owner = this.owner;
                Intrinsics.checkNotNullParameter(row, "this$0");
                Intrinsics.checkNotNullParameter(entry, "$entry");
                Intrinsics.checkNotNullParameter(owner, "this$1");
                // The slide is relative to the current offset, so a row already at x ends at x +
                // 150 when the end action fires.
                row.animate().alpha(0.0f).translationX(row.getTranslationX() + 150.0f).setDuration(350).withEndAction(new DeleteEntryTask(file, entry, owner, row)).start();
                return;
            default:
                File file2 = this.file;
                View entry2 = this.entry;
                FileListAdapter owner2 = this.owner;
                View view = this.row;
                Intrinsics.checkNotNullParameter(entry2, "$entry");
                Intrinsics.checkNotNullParameter(owner2, "this$0");
                Intrinsics.checkNotNullParameter(view, "this$1");
                file2.delete();
                // The entry view is hidden at once, while the row view itself is reset to visible
                // below.
                entry2.setAlpha(0.0f);
                ArrayList<File> files = owner2.getFiles();
                Intrinsics.checkNotNull(files);
                // File.equals compares abstract paths, so an entry with the same path is removed
                // even if it is a different File instance.
                files.remove(file2);
                owner2.notifyDataSetChanged();
                view.setAlpha(1.0f);
                // Puts the row back at the adapter's left margin, undoing the 150-pixel slide.
                view.setTranslationX(owner2.getRowParams().leftMargin);
                try {
                    // Content-resolver cleanup comes last and is best effort. A failure only skips
                    // it, because the file and the list entry are already gone.
                    view.getContext().getContentResolver().delete(Uri.fromFile(file2), null, null);
                    return;
                } catch (Exception unused) {
                    return;
                }
        }
    }
}
