// Stand-in for the host's so.aref.DITreeMap: a TreeMap of intervals.
package so.aref;

import java.util.Date;
import java.util.Map;
import java.util.TreeMap;

public class DITreeMap<V> extends TreeMap<DateInterval, V> implements DIMap<V> {
    private static final long serialVersionUID = 1L;

    public DIMap<V> tailDIMap(Date date) {
        DITreeMap<V> rval = new DITreeMap<V>();
        for (Map.Entry<DateInterval, V> entry : entrySet()) {
            if (entry.getKey().endsAfter(date)) {
                rval.put(entry.getKey(), entry.getValue());
            }
        }
        return rval;
    }

    public DIMap<V> headDIMap(Date date) {
        DITreeMap<V> rval = new DITreeMap<V>();
        for (Map.Entry<DateInterval, V> entry : entrySet()) {
            if (entry.getKey().startsBefore(date)) {
                rval.put(entry.getKey(), entry.getValue());
            }
        }
        return rval;
    }
}
