// Part of the stand-ins for the host's so.aref.db: a view of the rows kept in a cache file.
package so.aref.db;

public interface FSTableView {
    String getName();

    FSTable getFSTable();
}
