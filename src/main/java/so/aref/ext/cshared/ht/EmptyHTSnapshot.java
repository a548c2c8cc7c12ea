/*
 * Represents a table content with no rows for one date interval of a historized table. Status
 * calls report it as checked and unmodified, and setContent accepts any response. getArefObject
 * builds an EmptyArefObject from the container's table definition. Row queries, loading,
 * refreshing and cache resets throw UnsupportedOperationException.
 */
package so.aref.ext.cshared.ht;

import java.io.IOException;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import so.aref.ArefObject;
import so.aref.ArefRow;
import so.aref.DateInterval;
import so.aref.EmptyArefObject;
import so.aref.TableRow;
import so.aref.client.ClientTableContent;
import so.aref.ht.HTTableContent;
import so.aref.msg.ResponseContent;

public class EmptyHTSnapshot implements  HTTableContent, ClientTableContent{
    private final HTTCContainer container;
    /**
     * Set only by the constructor and returned unchanged by getDateInterval.
     */
    private DateInterval di;
    EmptyHTSnapshot(HTTCContainer container, DateInterval di)  {
        this.di = di;
        this.container = container;
    }

    public void check() {
       
    }

    public boolean isChecked() {
       return true;
    }

    @Override
    public DateInterval getDateInterval() {
       return di;
    }

    public boolean setContent(ResponseContent responseContent) {
      // Ignores the response and reports success, so a caller treats the content as set.
      return true;
    }

    public Date getModifiedTime() {
       // Returns the current time on each call, so two calls give different values.
       return new Date();
    }

    public boolean hasBeenModified(Date timestamp, DateInterval since) {
       return false;
    }

    public List<TableRow> getModifiedRows(final Date time, final Date timestamp, final DateInterval since) {
       throw new UnsupportedOperationException("Not supported yet.");
    }

    public ArefObject getArefObject(int sortType) {
        // Each call builds a new EmptyArefObject from the given sort type and the container's
        // table definition.
        return new EmptyArefObject(sortType, container.getTableDef());
    }

    public void refresh() {
        throw new UnsupportedOperationException("Not supported yet.");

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

    public void resetCache() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

}
