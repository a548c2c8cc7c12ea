/*
 * Applies a response's rows to a database table inside a transaction, and records the response
 * timestamp as the content's modified time. setContent walks the rows once, looking each one up
 * and then deleting, updating or inserting it. The first failed write stops any further writes.
 * The table's own timestamp advances only when every row succeeded.
 */
package so.aref.ext.cshared;

import java.util.Date;
import java.util.Iterator;

import so.aref.TableRow;
import so.aref.db.TableAdapter;
import so.aref.db.transaction.Transaction;
import so.aref.ext.cache.AbstractCacheTableContent;
import so.aref.msg.ResponseContent;
import so.util.Context;

public abstract class AbstractCSharedTableContent extends AbstractCacheTableContent {
    private TableAdapter dbTable;
    private Date timestamp;
    
    protected TableAdapter getDbTable() {
        return this.dbTable;
    }
    
    protected void setDbTable(TableAdapter dbTable) {
        this.dbTable = dbTable;
    }
    
    @Override
    public Date getModifiedTime() {
        return this.timestamp;
    }
    
    protected void setTimestamp(Date timestamp) {
        this.timestamp = timestamp;
    }
    
    @Override
    public boolean setContent(ResponseContent response) {
        // Taken before the transaction runs, so getModifiedTime reports the response time whatever
        // the outcome.
        timestamp = response.getTimestamp();
        Transaction<TableAdapter> transaction = new Transaction<TableAdapter>(dbTable) {
            @Override
            protected Boolean process(TableAdapter ta) {
                Iterator<TableRow> it = response.elements();
                boolean rval = false;
                boolean error = false;
                while (it.hasNext()) {
                    rval = true;
                    TableRow row = it.next();
                    // After a failed write, the remaining rows are still drained from the iterator
                    // but are no longer applied.
                    if (!error) {
                        Context ctx = Context.getThreadContext();
                        // The AREF.TRAN.CON thread-context entry is FALSE only during the getRow
                        // lookup; the finally block resets it to null even if getRow throws.
                        ctx.set("AREF.TRAN.CON", Boolean.FALSE);
                        int rowIndex = -1;
                        boolean found = false;
                        try {
                            Object existing = ta.getRow(row);
                            if (existing != null) {
                                rowIndex = (Integer)existing;
                                found = true;
                            }
                        } finally {
                            ctx.set("AREF.TRAN.CON", null);
                        }
                        // A deleted row that was not found is passed with index -1.
                        if (row.isDeleted()) {
                            error = !ta.deleteRow(row, rowIndex);
                        } else if (found) {
                            error = !ta.updateRow(row, rowIndex);
                        } else {
                            error = !ta.insertRow(row);
                        }
                    }
                }
                if (!error && rval) {
                    ta.updateTimestamp(response.getTimestamp());
                }
                // FALSE on any failure, TRUE when at least one row was applied, and null for a
                // response with no rows.
                return error ? Boolean.FALSE : rval ? Boolean.TRUE : null;
            }
        };
        return transaction.run();
    }
}
