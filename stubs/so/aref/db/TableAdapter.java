// Stand-in for the host's so.aref.db.TableAdapter: row writes on a stored view, in a transaction.
package so.aref.db;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import so.aref.TableDef;
import so.aref.TableRow;
import so.aref.db.transaction.TransactionTarget;
import so.util.Mutex;

public class TableAdapter implements TransactionTarget {
    private final FSDataTableView view;

    TableAdapter(FSDataTableView view) {
        this.view = view;
    }

    public TableDef getTableDef() {
        return view.def;
    }

    /** A copy of the stored rows, in stored order. */
    public List<Object[]> getRows() {
        return new ArrayList<Object[]>(view.rows);
    }

    /** The index of the stored row with the same key, or null. */
    public Object getRow(TableRow row) {
        for (int i = 0; i < view.rows.size(); i++) {
            Object[] values = view.rows.get(i);
            boolean same = true;
            for (int k = 0; same && k < view.def.getKeysCount(); k++) {
                same = Objects.equals(values[k], row.getValue(k));
            }
            if (same) {
                return i;
            }
        }
        return null;
    }

    private Object[] values(TableRow row) {
        Object[] values = new Object[view.def.getColumnCount()];
        for (int i = 0; i < values.length; i++) {
            values[i] = row.getValue(i);
        }
        return values;
    }

    public boolean insertRow(TableRow row) {
        return view.rows.add(values(row));
    }

    public boolean updateRow(TableRow row, int index) {
        view.rows.set(index, values(row));
        return true;
    }

    /** Index -1: nothing stored to delete. */
    public boolean deleteRow(TableRow row, int index) {
        if (index != -1) {
            view.rows.remove(index);
        }
        return true;
    }

    public void updateTimestamp(Date timestamp) {
        view.setTimestamp(timestamp);
    }

    public Mutex getMutex() {
        return view.getFSTable().getMutex();
    }

    public boolean startTransaction() {
        view.startTransaction();
        return true;
    }

    public boolean commitTransaction() {
        view.getFSTable().save();
        return true;
    }

    public void rollbackTransaction() {
        view.rollbackTransaction();
    }

    public void commited() {
    }

    public void rollbacked() {
    }
}
