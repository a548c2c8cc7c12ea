// Stand-in for the host's so.aref.msg.RequestContent: asks the server for a table's rows at a time.
package so.aref.msg;

import java.io.IOException;
import java.io.Serializable;
import java.io.UncheckedIOException;
import java.util.Date;

import so.aref.DateInterval;

public class RequestContent implements Serializable {
    private static final long serialVersionUID = 1L;
    private final Date timestamp;
    private final Number id;
    private final boolean historized;
    private final Date time;
    private final DateInterval interval;

    public RequestContent(Date timestamp, Number id, boolean historized, Date time) {
        this(timestamp, id, historized, time, null);
    }

    public RequestContent(Date timestamp, Number id, boolean historized, Date time, DateInterval interval) {
        this.timestamp = timestamp;
        this.id = id;
        this.historized = historized;
        this.time = time;
        this.interval = interval;
    }

    public Date getTimestamp() {
        return timestamp;
    }

    public Number getId() {
        return id;
    }

    public Date getTime() {
        return time;
    }

    public byte[] writeObject() {
        try {
            return Wire.write(this);
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
    }

    public static RequestContent getInstance(byte[] bytes) throws IOException {
        return Wire.read(bytes, RequestContent.class);
    }
}
