// Stand-in for the host's so.aref.msg.InfoRequest: asks for one table's timestamp and hash.
package so.aref.msg;

public class InfoRequest {
    private final Number id;

    public InfoRequest(Number id) {
        this.id = id;
    }

    public Number getId() {
        return id;
    }
}
