/*
 * Callback that takes a typed name and, depending on mode, either creates a folder in the current
 * file grid (mode 0) or renames the target file (any other mode). In both cases every "/" is
 * removed, so "a/b" becomes "ab". The name is then passed through FileUtils.uniqueFile to avoid an
 * existing entry.
 */
package app.tasks;

import android.webkit.ValueCallback;


import br.marcelo.monumentbrowser.FileGridView;
import br.marcelo.monumentbrowser.MainActivity;

import kotlin.jvm.internal.Intrinsics;

import java.io.File;

public final class ValueCallbackAction implements ValueCallback
{
    public final int mode;
    public final Object target;

    @Override
    public final void onReceiveValue(Object folderName)
    {
        switch (this.mode) {
            default: {
                final File parentFile = (File) this.target;
                final String value = (String) folderName;
                try {
                    final File parentFile2 = parentFile.getParentFile();
                    Intrinsics.checkNotNullExpressionValue(value, "value");
                    final String newName = value.replace("/", "");
                    // The file is renamed within its own parent directory; a failed rename leaves
                    // it unchanged, and exceptions are swallowed.
                    parentFile.renameTo(FileUtils.uniqueFile(new File(parentFile2, newName)));
                }
                catch (Exception ex) {}
                return;
            }
            case 0: {
                final MainActivity activity = (MainActivity) this.target;
                final String value = (String) folderName;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                final FileGridView currentGrid = activity.fileGrid;
                Intrinsics.checkNotNull(currentGrid);
                File parentFile3;
                // The folder goes into the grid's current parentDir, or into FileUtils.iconsDir
                // when the grid has no parentDir.
                if (currentGrid.parentDir != null) {
                    final FileGridView fileGrid = activity.fileGrid;
                    Intrinsics.checkNotNull(fileGrid);
                    parentFile3 = fileGrid.parentDir;
                }
                else {
                    parentFile3 = FileUtils.iconsDir;
                }
                final FileGridView fileGrid2 = activity.fileGrid;
                Intrinsics.checkNotNull(fileGrid2);
                int n;
                // The new entry is inserted at index 1 inside a subfolder and at index 0 at the
                // top level.
                if (fileGrid2.parentDir != null) {
                    n = 1;
                }
                else {
                    n = 0;
                }
                try {
                    Intrinsics.checkNotNullExpressionValue(value, "value");
                    final File fullFile = new File(parentFile3, value.replace("/", ""));
                    final File uniqueFile = FileUtils.uniqueFile(fullFile);
                    // The item is listed only if the folder was made.
                    if (!uniqueFile.mkdirs()) {
                        break;
                    }
                    final FileGridView fileGrid3 = activity.fileGrid;
                    Intrinsics.checkNotNull(fileGrid3);
                    // The list is changed only after mkdirs succeeded, and notifyDataSetChanged
                    // then redraws the grid with the new folder.
                    fileGrid3.adapter.files.add(n, uniqueFile);
                    final FileGridView fileGrid4 = activity.fileGrid;
                    Intrinsics.checkNotNull(fileGrid4);
                    fileGrid4.adapter.notifyDataSetChanged();
                }
                catch (Exception ex2) {}
                break;
            }
        }
    }

    public ValueCallbackAction(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }
}
