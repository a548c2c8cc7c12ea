// Stand-in for the host's so.aref.DITreeSet: a TreeSet of intervals.
package so.aref;

import java.util.Date;
import java.util.TreeSet;
import java.util.function.Predicate;

public class DITreeSet extends TreeSet<DateInterval> implements DISet {
    private static final long serialVersionUID = 1L;

    private DISet filter(Predicate<DateInterval> keep) {
        DITreeSet rval = new DITreeSet();
        for (DateInterval di : this) {
            if (keep.test(di)) {
                rval.add(di);
            }
        }
        return rval;
    }

    public DISet tailDISet(Date date) {
        return filter(di -> di.endsAfter(date));
    }

    public DISet headDISet(Date date) {
        return filter(di -> di.startsBefore(date));
    }
}
