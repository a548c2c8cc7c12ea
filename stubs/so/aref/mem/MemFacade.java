// Stand-in for the host's so.aref.mem.MemFacade: sorted in-memory views of a stored table.
package so.aref.mem;

import java.util.List;

import so.aref.ArefObject;
import so.aref.db.TableAdapter;

public class MemFacade {
    private static final MemFacade refInstance = new MemFacade();
    private static final MemFacade htInstance = new MemFacade();

    public static MemFacade getRefInstance() {
        return refInstance;
    }

    public static MemFacade getHTInstance() {
        return htInstance;
    }

    /** A copy of the rows sorted on sortColumn, or in stored order for -1. */
    public ArefObject getArefObject(TableAdapter table, int sortColumn) {
        List<Object[]> rows = table.getRows();
        if (sortColumn >= 0) {
            rows.sort((a, b) -> MemArefObject.ORDER.compare(a[sortColumn], b[sortColumn]));
        }
        return new MemArefObject(table.getTableDef(), rows);
    }
}
