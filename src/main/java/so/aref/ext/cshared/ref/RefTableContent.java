/*
 * Wraps the database table behind one reference table. The constructor takes the data view of the
 * container's FSTable and creates a table named after that view through TableManagerAdapter and
 * RefDBFactory. load records the view's timestamp, getArefObject builds an object over the table
 * through MemFacade, and refresh falls back to the inherited reset. Row queries and change
 * tracking throw UnsupportedOperationException.
 */
package so.aref.ext.cshared.ref;

import java.io.IOException;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import so.aref.ArefObject;
import so.aref.ArefRow;
import so.aref.DateInterval;
import so.aref.TableRow;
import so.aref.db.FSDataTableView;
import so.aref.db.FSTable;
import so.aref.db.RefDBFactory;
import so.aref.db.TableManagerAdapter;
import so.aref.ext.cshared.AbstractCSharedTableContent;
import so.aref.mem.MemFacade;

/**
 * Abstraction for a Reference General StorageManagement of Compact Shared Table Contents.
 * Represents simple table.
 * 
 */

class RefTableContent extends AbstractCSharedTableContent {

    private final RefTCContainer container;

    RefTableContent(RefTCContainer container) throws IOException{
        this.container = container;
        FSTable fsTable = container.getFSTable();
        // The view must be an FSDataTableView; any other kind fails the cast here, before a table
        // is set.
        FSDataTableView tableView = (FSDataTableView)fsTable.getTableView();
        String baseName = tableView.getName();
        setDbTable(TableManagerAdapter.getInstance().createTable(RefDBFactory.getInstance(), baseName, tableView));
    }

    void load(){
        FSTable fsTable = container.getFSTable();
        FSDataTableView tableView = (FSDataTableView)fsTable.getTableView();
        // Loading reads no rows; it only copies the view's timestamp onto this content.
        setTimestamp(tableView.getTimestamp());
    }

    public ArefObject  getArefObject(int sortColumn){
        // Each call asks the reference MemFacade again and passes sortColumn through unchanged.
        return MemFacade.getRefInstance().getArefObject(getDbTable(), sortColumn);
    }

    public boolean hasBeenModified(Date timestamp, DateInterval snapshotInterval){
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public List<TableRow> getModifiedRows(Date time, Date timestamp,DateInterval snapshotInterval){
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public void refresh() {
        reset();
    }

    public Iterator<Object> find(String searchColumnName,
        String[] columnNames, Object[] values) throws IOException {

        throw new UnsupportedOperationException("Not supported yet.");
    }

    public Iterator<ArefRow> find (String[] columnNames,
        Object[] values) throws IOException {

        throw new UnsupportedOperationException("Not supported yet.");
    }

    public boolean contains(String[] columnNames, Object[] values)
        throws IOException {

        throw new UnsupportedOperationException("Not supported yet.");
    }

   public Iterator<TableRow> load(Date snapshotDate, int sortColumn) throws IOException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

}
