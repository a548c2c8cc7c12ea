// Stand-in for the host's so.kernel.core.aref.ArefModel: column names and sortability of a table.
package so.kernel.core.aref;

import so.aref.TableDef;

public class ArefModel {
    private final TableDef def;

    public ArefModel(TableDef def) {
        this.def = def;
    }

    /** The column's index, or -1. */
    public int findColumnName(String name) {
        for (int i = 0; i < def.getColumnCount(); i++) {
            if (def.getColumnName(i).equals(name)) {
                return i;
            }
        }
        return -1;
    }

    public boolean supportSort(int column) {
        return def.isSortable(column);
    }
}
