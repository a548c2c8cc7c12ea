// Stand-in for the host's so.aref.DateInterval: a half-open interval [start, end), end null = open.
package so.aref;

import java.io.Serializable;
import java.util.Date;
import java.util.Objects;

public class DateInterval implements Comparable<DateInterval>, Serializable {
    private static final long serialVersionUID = 1L;
    private final int type;
    private final Date start;
    private final Date end;

    public DateInterval(int type, Date start, Date end) {
        this.type = type;
        this.start = start;
        this.end = end;
    }

    public int getType() {
        return type;
    }

    public Date getStart() {
        return start;
    }

    public Date getEnd() {
        return end;
    }

    /** The one-millisecond interval at d: a sorted map finds the stored interval that holds d. */
    public static DateInterval dateToDateIntervalFrom(Date d) {
        return new DateInterval(0, d, new Date(d.getTime() + 1));
    }

    public static DateInterval getTempFrom(Date d) {
        return dateToDateIntervalFrom(d);
    }

    boolean startsBefore(Date d) {
        return start == null || start.before(d);
    }

    boolean endsAfter(Date d) {
        return end == null || end.after(d);
    }

    /** 0 when the two intervals overlap, else by time. */
    @Override
    public int compareTo(DateInterval o) {
        if (o.start != null && !endsAfter(o.start)) {
            return -1;
        }
        if (start != null && !o.endsAfter(start)) {
            return 1;
        }
        return 0;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof DateInterval)) {
            return false;
        }
        DateInterval o = (DateInterval) obj;
        return Objects.equals(start, o.start) && Objects.equals(end, o.end);
    }

    @Override
    public int hashCode() {
        return Objects.hash(start, end);
    }

    @Override
    public String toString() {
        return "[" + start + ", " + (end == null ? "open" : end) + ")";
    }
}
