// Stand-in for the host's so.aref.DITreeMap: a TreeMap of intervals.
package so.aref;

import java.util.Date;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Predicate;

public class DITreeMap<V> extends TreeMap<DateInterval, V> implements DIMap<V> {
    private static final long serialVersionUID = 1L;

    private DIMap<V> filter(Predicate<DateInterval> keep) {
        DITreeMap<V> rval = new DITreeMap<V>();
        for (Map.Entry<DateInterval, V> entry : entrySet()) {
            if (keep.test(entry.getKey())) {
                rval.put(entry.getKey(), entry.getValue());
            }
        }
        return rval;
    }

    public DIMap<V> tailDIMap(Date date) {
        return filter(di -> di.endsAfter(date));
    }

    public DIMap<V> headDIMap(Date date) {
        return filter(di -> di.startsBefore(date));
    }
}
