// Part of the stand-ins for the host's so.aref.db: the stored snapshots of a historized table, one HTFSTableView each.
package so.aref.db;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

import so.aref.DITreeMap;
import so.aref.DateInterval;
import so.aref.TableDef;
import so.util.Mutex;

public class FSSnapshotsTable implements FSSnapshotsTableView, Serializable {
    private static final long serialVersionUID = 1L;
    private final String name;
    private int nextId = 1;
    private TreeMap<Integer, Snapshot> snapshots = new TreeMap<Integer, Snapshot>();
    private HashMap<Integer, HTFSTableView> tables = new HashMap<Integer, HTFSTableView>();
    transient FSTable fsTable;
    private transient TreeMap<Integer, Snapshot> savedSnapshots;
    private transient HashMap<Integer, HTFSTableView> savedTables;

    FSSnapshotsTable(FSTable fsTable) {
        this.name = fsTable.getName();
        this.fsTable = fsTable;
    }

    public Set<DateInterval> getDateIntervals() {
        Set<DateInterval> rval = new LinkedHashSet<DateInterval>();
        for (Snapshot sh : snapshots.values()) {
            rval.add(sh.getInterval());
        }
        return rval;
    }

    public SortedMap<DateInterval, Snapshot> getIntervals() {
        DITreeMap<Snapshot> rval = new DITreeMap<Snapshot>();
        for (Snapshot sh : snapshots.values()) {
            rval.put(sh.getInterval(), sh);
        }
        return rval;
    }

    public HTFSTableView getNowSnapshotTable() {
        return getSnapshotTable(new Date());
    }

    public HTFSTableView getSnapshotTable(Date date) {
        Snapshot sh = getIntervals().get(DateInterval.getTempFrom(date));
        return sh == null ? null : tables.get(sh.getId());
    }

    public Snapshot insertSnapshot(DateInterval interval, Date timestamp) {
        Snapshot sh = new Snapshot(nextId++, interval, timestamp);
        snapshots.put(sh.getId(), sh);
        tables.put(sh.getId(), new HTFSTableView(this, sh.getId(), fsTable.getTableDef()));
        return sh;
    }

    public boolean updateSnapshot(int id, DateInterval interval, Date timestamp) {
        if (!snapshots.containsKey(id)) {
            return false;
        }
        snapshots.put(id, new Snapshot(id, interval, timestamp));
        return true;
    }

    public boolean deleteSnapshot(int id) {
        tables.remove(id);
        return snapshots.remove(id) != null;
    }

    /** Nothing is kept here besides the stored state, so there is nothing to reset. */
    public void reset() {
    }

    public TableDef getTableDef() {
        return fsTable.getTableDef();
    }

    public FSTable getFSTable() {
        return fsTable;
    }

    public String getName() {
        return name;
    }

    public Snapshot getSnapshot(int sid) {
        return snapshots.get(sid);
    }

    public Mutex getMutex() {
        return fsTable.getMutex();
    }

    public boolean startTransaction() {
        savedSnapshots = new TreeMap<Integer, Snapshot>(snapshots);
        savedTables = new HashMap<Integer, HTFSTableView>(tables);
        return true;
    }

    public boolean commitTransaction() {
        fsTable.save();
        return true;
    }

    public void rollbackTransaction() {
        snapshots = savedSnapshots;
        tables = savedTables;
    }

    public void commited() {
    }

    public void rollbacked() {
    }
}
