// Stand-in for the host's so.aref.msg.RequestTableInfo: asks the server for a table's info.
package so.aref.msg;

import java.io.IOException;
import java.io.Serializable;
import java.util.Date;

public class RequestTableInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    private final Date timestamp;
    private final Number id;
    private final byte[] hash;
    private final boolean historized;

    public RequestTableInfo(Date timestamp, Number id, byte[] hash, boolean historized) {
        this.timestamp = timestamp;
        this.id = id;
        this.hash = hash;
        this.historized = historized;
    }

    public Date getTimestamp() {
        return timestamp;
    }

    public Number getId() {
        return id;
    }

    public byte[] getHash() {
        return hash;
    }

    public byte[] writeObject() throws IOException {
        return Wire.write(this);
    }

    public static RequestTableInfo getInstance(byte[] bytes) throws IOException {
        return Wire.read(bytes, RequestTableInfo.class);
    }
}
