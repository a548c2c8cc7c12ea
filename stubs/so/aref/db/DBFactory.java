// Part of the stand-ins for the host's so.aref.db: the kind of stored view a TableAdapter is made for.
package so.aref.db;

public abstract class DBFactory {
    abstract boolean accepts(FSDataTableView view);
}
