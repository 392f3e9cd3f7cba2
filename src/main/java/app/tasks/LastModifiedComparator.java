/*
 * Sorts File objects newest first, by comparing their last-modified times in reverse order.
 */
package app.tasks;


import java.io.File;
import java.util.Comparator;

public final class LastModifiedComparator<T> implements Comparator {

    public int compare(Object first, Object second) {
        return Long.compare(((File)second).lastModified(), ((File)first).lastModified());
    }

}
