/*
 * Sorts File objects by last-modified time in ascending order, so the oldest file comes first.
 */
package app.tasks;

import java.io.File;
import java.util.Comparator;

import kotlin.jvm.internal.Intrinsics;

public final class OldestFirstComparator
  implements Comparator {
  @Override
  public final int compare(Object o1, Object o2)
  {
    File f1 = (File) o1;
    File f2 = (File) o2;
    
    Intrinsics.checkNotNullParameter(f1, "f1");
    Intrinsics.checkNotNullParameter(f2, "f2");
    long l1 = f1.lastModified(),  l2 = f2.lastModified();
    // Compared explicitly rather than by subtracting, since casting a long difference to int can
    // flip its sign.
    return l1 < l2 ? -1 : l1 == l2 ? 0 : 1;
  }
}
