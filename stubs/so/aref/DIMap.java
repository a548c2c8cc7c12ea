// Stand-in for the host's so.aref.DIMap: a sorted map of disjoint intervals.
package so.aref;

import java.util.Date;
import java.util.SortedMap;

public interface DIMap<V> extends SortedMap<DateInterval, V> {
    /** The entries from the one holding date on. */
    DIMap<V> tailDIMap(Date date);

    /** The entries that start before date. */
    DIMap<V> headDIMap(Date date);
}
