// Stand-in for the host's so.aref.TableRow: one row's values and its deleted flag.
package so.aref;

public interface TableRow {
    boolean isDeleted();

    void setDeleted(boolean deleted);

    Object getValue(int column);

    void setValue(int column, Object value);
}
