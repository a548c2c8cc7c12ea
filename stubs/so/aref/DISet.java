// Stand-in for the host's so.aref.DISet: a sorted set of disjoint intervals.
package so.aref;

import java.util.Date;
import java.util.SortedSet;

public interface DISet extends SortedSet<DateInterval> {
    /** The intervals from the one holding date on. */
    DISet tailDISet(Date date);

    /** The intervals that start before date. */
    DISet headDISet(Date date);
}
