/*
 * Orders File objects by modification time for sorting, casting both arguments to File, so other
 * element types throw ClassCastException.
 */
package app.tasks;

import java.io.File;
import java.util.Comparator;

public final class FileAgeComparator<T> implements Comparator<T> {
    // Newest files first.
    @Override // java.util.Comparator
    public final int compare(T firstFile, T secondFile) {
        File f2 = (File) secondFile;
        return Long.compare(f2.lastModified(), ((File) firstFile).lastModified());
    }
}
