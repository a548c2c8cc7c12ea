// Part of the stand-ins for the host's so.aref.mem: rows in memory as an ArefObject.
package so.aref.mem;

import java.util.Comparator;
import java.util.List;

import so.aref.ArefObject;
import so.aref.TableDef;

public class MemArefObject implements ArefObject {
    /** Values sort with nulls first. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static final Comparator<Object> ORDER = Comparator.nullsFirst((a, b) -> ((Comparable) a).compareTo(b));
    private final TableDef def;
    private final List<Object[]> rows;

    public MemArefObject(TableDef def, List<Object[]> rows) {
        this.def = def;
        this.rows = rows;
    }

    public int getRowCount() {
        return rows.size();
    }

    public int getColumnCount() {
        return def.getColumnCount();
    }

    public String getColumnName(int column) {
        return def.getColumnName(column);
    }

    public Object getValueAt(int row, int column) {
        return rows.get(row)[column];
    }

    public int whereInsert(Object value, int column) {
        int low = 0;
        int high = rows.size();
        while (low < high) {
            int mid = (low + high) >>> 1;
            if (ORDER.compare(rows.get(mid)[column], value) < 0) {
                low = mid + 1;
            } else {
                high = mid;
            }
        }
        return low < rows.size() && ORDER.compare(rows.get(low)[column], value) == 0 ? low : -(low + 1);
    }
}
