// Stand-in for the host's so.aref.ArefObject: a table's rows as a sorted view.
package so.aref;

public interface ArefObject {
    int getRowCount();

    int getColumnCount();

    String getColumnName(int column);

    Object getValueAt(int row, int column);

    /** The first row holding value in a view sorted on column, or a negative number when none does. */
    int whereInsert(Object value, int column);
}
