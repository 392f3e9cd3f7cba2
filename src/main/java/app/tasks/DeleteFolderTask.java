/*
 * Recursively deletes the folder held in a shared ObjectRef. The element is read only when the
 * task runs, so the holder can be filled after construction.
 */
package app.tasks;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

import java.io.File;

public final class DeleteFolderTask implements Runnable {
    public final Ref.ObjectRef folder;

    public DeleteFolderTask(Ref.ObjectRef contentHolder) {
        this.folder = contentHolder;
    }

    @Override
    public final void run() {
        Ref.ObjectRef contentHolder = this.folder;
        Intrinsics.checkNotNullParameter(contentHolder, "$artifactsFolder");
        FileUtils.deleteRecursively((File) contentHolder.element);
    }
}
