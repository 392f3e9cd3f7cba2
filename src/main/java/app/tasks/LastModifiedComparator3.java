package app.tasks;

import java.io.File;
import java.util.Comparator;


/**
 * Orders files newest first by comparing b's modification time against a's.
 */
public final class LastModifiedComparator3<T>
implements Comparator {
    @Override
    public final int compare(Object a, Object b) {
        return Long.compare(
                ((File) b).lastModified(),
                ((File) a).lastModified());
    }
}
