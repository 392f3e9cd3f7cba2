package app.tasks;

import java.io.File;
import java.util.Comparator;


// Orders files newest first
public final class LastModifiedComparator2<T> implements Comparator {
  @Override
  public final int compare(Object first, Object second) {
    // The arguments are swapped to get descending order. Both elements must be File objects.
    return Long.compare(((File) second).lastModified(), ((File) first).lastModified());
  }
}
