// Stand-in for the host's so.aref.msg.RefreshContent: a notice of the intervals whose content changed.
package so.aref.msg;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import so.aref.DateInterval;

public class RefreshContent {
    private final List<DateInterval> intervals;

    public RefreshContent(DateInterval... intervals) {
        this.intervals = Arrays.asList(intervals);
    }

    public Iterator<DateInterval> getIntervals() {
        return intervals.iterator();
    }
}
