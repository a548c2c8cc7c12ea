// Stand-in for the host's so.util.calendar.DateValue: a date that stands for a whole day value.
package so.util.calendar;

import java.util.Date;

public class DateValue extends Date {
    private static final long serialVersionUID = 1L;

    public DateValue(long time) {
        super(time);
    }
}
