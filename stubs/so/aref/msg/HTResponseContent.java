// Stand-in for the host's so.aref.msg.HTResponseContent: one snapshot's content and its interval.
package so.aref.msg;

import java.io.IOException;
import java.io.ObjectInputStream;

import so.aref.DateInterval;

public abstract class HTResponseContent extends AbstractResponseContent {
    private DateInterval snapshotInterval;

    public DateInterval getSnapshotInterval() {
        return snapshotInterval;
    }

    @Override
    protected void read(ObjectInputStream in) throws IOException, ClassNotFoundException {
        snapshotInterval = (DateInterval) in.readObject();
        super.read(in);
    }
}
