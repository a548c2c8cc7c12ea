// Stand-in for the host's so.aref.TableDef: a table's structure; columns 0..keys-1 are the key.
package so.aref;

public interface TableDef {
    boolean isHistorized();

    int getKeysCount();

    int getColumnCount();

    int getColumnType(int column);

    String getColumnName(int column);

    boolean isSortable(int column);

    int getDIType();
}
