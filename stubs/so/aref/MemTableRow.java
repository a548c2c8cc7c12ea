// Stand-in for the host's so.aref.MemTableRow: a row held in memory.
package so.aref;

public class MemTableRow implements TableRow {
    private final Object[] values;
    private boolean deleted;

    public MemTableRow(TableDef def) {
        values = new Object[def.getColumnCount()];
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public Object getValue(int column) {
        return values[column];
    }

    public void setValue(int column, Object value) {
        values[column] = value;
    }
}
