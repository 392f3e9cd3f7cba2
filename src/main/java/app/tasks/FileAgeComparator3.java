package app.tasks;


import java.io.File;
import java.util.Comparator;

/**
 * Compares files by lastModified. A non-File element throws ClassCastException.
 */
public final class FileAgeComparator3<T> implements Comparator {
    @Override
    public final int compare(final Object o, final Object o2) {
        return Long.compare(((File) o).lastModified(), ((File) o2).lastModified());
    }
}
