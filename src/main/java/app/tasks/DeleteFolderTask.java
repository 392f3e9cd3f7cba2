package app.tasks;

import app.util.ContentHolder;
import app.util.Intrinsics;

import java.io.File;

public final class DeleteFolderTask implements Runnable {
    public final ContentHolder folder;

    public DeleteFolderTask(ContentHolder contentHolder) {
        this.folder = contentHolder;
    }

    @Override
    public final void run() {
        ContentHolder contentHolder = this.folder;
        Intrinsics.checkNotNullParameter(contentHolder, "$artifactsFolder");
        // Reads the holder when run, not when built, so it deletes whatever folder the holder
        // references at that time.
        FileUtils.deleteRecursively((File) contentHolder.value);
    }
}
