// Stand-in for the host's so.aref.db.Snapshot: a stored snapshot's id, interval and timestamp.
package so.aref.db;

import java.io.Serializable;
import java.util.Date;

import so.aref.DateInterval;

public class Snapshot implements Serializable {
    private static final long serialVersionUID = 1L;
    private final int id;
    private final DateInterval interval;
    private final Date timestamp;

    Snapshot(int id, DateInterval interval, Date timestamp) {
        this.id = id;
        this.interval = interval;
        this.timestamp = timestamp;
    }

    public int getId() {
        return id;
    }

    public DateInterval getInterval() {
        return interval;
    }

    public Date getTimestamp() {
        return timestamp;
    }
}
