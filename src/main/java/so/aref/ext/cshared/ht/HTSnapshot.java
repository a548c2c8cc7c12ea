/*
 * Gives access to the contents of one stored snapshot of a historized table, located by the start
 * date of its interval. It is built either from a date alone, which leaves the snapshot to be
 * resolved by the first setContent, or from a known Snapshot, which opens the database table at
 * once. setContent opens the snapshot's table through TableManagerAdapter and registers the result
 * with the container. reset clears the date so that the next setContent looks the snapshot up
 * again by its id. Row-level queries, loading and change tracking throw
 * UnsupportedOperationException.
 */
package so.aref.ext.cshared.ht;

import java.io.IOException;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.SortedMap;

import so.aref.ArefObject;
import so.aref.ArefRow;
import so.aref.DateInterval;
import so.aref.TableRow;
import so.aref.db.FSSnapshotsTableView;
import so.aref.db.FSTable;
import so.aref.db.HTDBFactory;
import so.aref.db.HTFSTableView;
import so.aref.db.Snapshot;
import so.aref.db.TableManagerAdapter;
import so.aref.ext.cshared.AbstractCSharedTableContent;
import so.aref.ht.HTTableContent;
import so.aref.mem.MemFacade;
import so.aref.msg.ResponseContent;

public class HTSnapshot extends AbstractCSharedTableContent implements HTTableContent {
  private final HTTCContainer container;
  /**
   * Becomes null after reset while snapshot stays set, and setContent and getDateInterval treat
   * that pair as the state in which the snapshot must be resolved again.
   */
  private DateInterval snapshotDate;
  /**
   * With the date constructor this stays null until setContent finds an interval key equal to
   * snapshotDate.
   */
  private Snapshot snapshot;
  HTSnapshot(HTTCContainer container, Date snapshotDate) throws IOException {
        this.container = container;
        // The date is turned into an interval key so it can match the keys of the snapshot view's
        // interval map.
        this.snapshotDate = DateInterval.dateToDateIntervalFrom(snapshotDate);
  }

  HTSnapshot(HTTCContainer container, Snapshot sh) throws IOException {
        this.container = container;
        this.snapshotDate = DateInterval.dateToDateIntervalFrom(sh.getInterval().getStart());
        FSTable fsTable = container.getFSTable();
        // The cast assumes that the FS table's view is an FSSnapshotsTableView, and it throws
        // ClassCastException otherwise.
        FSSnapshotsTableView snapshotsTableView = (FSSnapshotsTableView)fsTable.getTableView();
        HTFSTableView tableView = snapshotsTableView.getSnapshotTable(snapshotDate.getStart());
        final String baseName = tableView.getName();
        setDbTable(TableManagerAdapter.getInstance().createTable(HTDBFactory.getInstance(), baseName, tableView));
        snapshot = sh;
        // Copies the stored snapshot's timestamp into this content's timestamp.
        setTimestamp(sh.getTimestamp());
  }

  @Override
  public boolean setContent(ResponseContent responseContent) {
      // First resolution for a content built from a date: it opens the table, finds the snapshot
      // by its interval key and registers it. If no interval matches, snapshot stays null,
      // register does nothing, and the next call takes this branch again.
      if(snapshot == null){
        FSTable fsTable = container.getFSTable();
        FSSnapshotsTableView snapshotsTableView = (FSSnapshotsTableView)fsTable.getTableView();
        final HTFSTableView tableView = snapshotsTableView.getSnapshotTable(snapshotDate.getStart());
        final String baseName = tableView.getName();
        try{
          setDbTable(TableManagerAdapter.getInstance().createTable(HTDBFactory.getInstance(), baseName, tableView));
        }catch(IOException ex){
          ex.printStackTrace();
          return false;
        }
        final SortedMap<DateInterval, Snapshot> intervals = snapshotsTableView.getIntervals();
        snapshot = intervals.get(snapshotDate);
        container.register(snapshot, this);
      }else if(snapshotDate == null){
        // the snapshot was reset, so resolve it again by its id
        FSTable fsTable = container.getFSTable();
        FSSnapshotsTableView snapshotsTableView = (FSSnapshotsTableView)fsTable.getTableView();
        // The lookup goes by id rather than by the old date, and a missing id throws
        // IllegalStateException.
        Snapshot sh = snapshotsTableView.getSnapshot(snapshot.getId());
        if(sh == null){
          throw new IllegalStateException("Cannot find snapshot with " + snapshot.getId());
        }
        snapshotDate = DateInterval.dateToDateIntervalFrom(sh.getInterval().getStart());
        final HTFSTableView tableView = snapshotsTableView.getSnapshotTable(snapshotDate.getStart());
        if(tableView == null){
          throw new IllegalStateException("Cannot find snapshot with " + sh.getId());
        }
        final String baseName = tableView.getName();
        try{
          setDbTable(TableManagerAdapter.getInstance().createTable(HTDBFactory.getInstance(), baseName, tableView));
        }catch(IOException ex){
          ex.printStackTrace();
          // still reset, so the next setContent resolves the snapshot again
          snapshotDate = null;
          return false;
        }
        // snapshot is replaced only after the table has opened, so on failure the old record's id
        // is still there for the next attempt.
        snapshot = sh;
      }
      // When both fields are already set, neither branch runs and only the base class handles the
      // response.
      return super.setContent(responseContent);
  }

  public ArefObject getArefObject(int sortColumn) {
    // Uses the database table set by the Snapshot constructor or by setContent.
    return MemFacade.getHTInstance().getArefObject(getDbTable(), sortColumn);
  }

  public boolean hasBeenModified(Date timestamp, DateInterval since) {
      throw new UnsupportedOperationException("Not supported yet.");
  }

  public List<TableRow> getModifiedRows(Date time, Date timestamp, DateInterval since) {
      throw new UnsupportedOperationException("Not supported yet.");
  }

  Snapshot getSnapshot(){
    return snapshot;
  }

  @Override
  public  DateInterval getDateInterval(){
    // Has three cases: an unresolved content gives null, a reset one gives the stored snapshot's
    // own interval without reading the view, and otherwise it returns the interval the view
    // reports for the start date.
    if(snapshot == null){
      return null;
    }
    if(snapshotDate == null){
      return snapshot.getInterval();
    }
    FSTable fsTable = container.getFSTable();
    FSSnapshotsTableView snapshotsTableView = (FSSnapshotsTableView)fsTable.getTableView();
    HTFSTableView tableView = snapshotsTableView.getSnapshotTable(snapshotDate.getStart());
    return tableView.getDateInterval();
  }

  @Override
  public void reset() {
    // clearing the date makes the next setContent look the snapshot up again
    if(snapshot != null){
      // Only a resolved content is marked for re-resolution, while an unresolved one keeps its
      // date and resolves by date as before.
      snapshotDate = null;
    }
    super.reset();
  }

  public void refresh() {
   // Refreshing only resets, and the actual reload happens on the next setContent.
   reset();
  }

  public Iterator<Object> find(String column, String[] valueColumns, Object[] values) throws IOException {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  public Iterator<ArefRow> find(String[] valueColumns, Object[] values) throws IOException {
     throw new UnsupportedOperationException("Not supported yet.");
  }

  public boolean contains(String[] names, Object[] objects) throws IOException {
    throw new UnsupportedOperationException("Not supported yet."); 
  }

  public Iterator<TableRow> load(Date startDate, int sortType) throws IOException {
    throw new UnsupportedOperationException("Not supported yet.");
  }
  
}
