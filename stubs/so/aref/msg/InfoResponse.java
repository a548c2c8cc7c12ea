// Stand-in for the host's so.aref.msg.InfoResponse: a table's timestamp and hash.
package so.aref.msg;

import java.util.Date;

public class InfoResponse {
    private final Date timestamp;
    private final byte[] hash;

    public InfoResponse(Date timestamp, byte[] hash) {
        this.timestamp = timestamp;
        this.hash = hash;
    }

    public Date getTimestamp() {
        return timestamp;
    }

    public byte[] getHash() {
        return hash;
    }
}
