// Stand-in for the host's so.aref.ArefRow: one found row, read by index or column name.
package so.aref;

public interface ArefRow {
    int getColumnCount();

    String getColumnName(int index);

    int getColumnIndex(String columnName);

    Object get(int index);

    Object get(String columnName);
}
