// Stand-in for the host's so.aref.DITreeSet: a TreeSet of intervals.
package so.aref;

import java.util.Date;
import java.util.TreeSet;

public class DITreeSet extends TreeSet<DateInterval> implements DISet {
    private static final long serialVersionUID = 1L;

    public DISet tailDISet(Date date) {
        DITreeSet rval = new DITreeSet();
        for (DateInterval di : this) {
            if (di.endsAfter(date)) {
                rval.add(di);
            }
        }
        return rval;
    }

    public DISet headDISet(Date date) {
        DITreeSet rval = new DITreeSet();
        for (DateInterval di : this) {
            if (di.startsBefore(date)) {
                rval.add(di);
            }
        }
        return rval;
    }
}
