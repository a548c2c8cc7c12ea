// Stand-in for the host's so.aref.db.FSSnapshotsTableView: the stored snapshots of a historized table.
package so.aref.db;

import java.util.Date;
import java.util.Set;
import java.util.SortedMap;

import so.aref.DateInterval;
import so.aref.TableDef;
import so.aref.db.transaction.TransactionTarget;

public interface FSSnapshotsTableView extends FSTableView, TransactionTarget {
    Set<DateInterval> getDateIntervals();

    SortedMap<DateInterval, Snapshot> getIntervals();

    HTFSTableView getNowSnapshotTable();

    /** The rows of the snapshot whose interval holds date, or null. */
    HTFSTableView getSnapshotTable(Date date);

    Snapshot insertSnapshot(DateInterval interval, Date timestamp);

    boolean updateSnapshot(int id, DateInterval interval, Date timestamp);

    boolean deleteSnapshot(int id);

    void reset();

    TableDef getTableDef();

    Snapshot getSnapshot(int sid);
}
