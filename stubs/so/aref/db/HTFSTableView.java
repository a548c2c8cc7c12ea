// Stand-in for the host's so.aref.db.HTFSTableView: one snapshot's rows; interval and timestamp are its Snapshot's.
package so.aref.db;

import java.util.Date;

import so.aref.DateInterval;
import so.aref.TableDef;

public class HTFSTableView extends FSDataTableView {
    private static final long serialVersionUID = 1L;
    private final FSSnapshotsTable snapshots;
    private final int id;

    HTFSTableView(FSSnapshotsTable snapshots, int id, TableDef def) {
        super(snapshots.getName() + "#" + id, def);
        this.snapshots = snapshots;
        this.id = id;
    }

    public DateInterval getDateInterval() {
        return snapshots.getSnapshot(id).getInterval();
    }

    @Override
    public Date getTimestamp() {
        return snapshots.getSnapshot(id).getTimestamp();
    }

    @Override
    void setTimestamp(Date timestamp) {
        snapshots.updateSnapshot(id, getDateInterval(), timestamp);
    }

    @Override
    public FSTable getFSTable() {
        return snapshots.getFSTable();
    }
}
