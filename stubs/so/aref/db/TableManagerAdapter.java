// Stand-in for the host's so.aref.db.TableManagerAdapter: opens a TableAdapter over a stored view.
package so.aref.db;

import java.io.IOException;

public class TableManagerAdapter {
    private static final TableManagerAdapter instance = new TableManagerAdapter();

    public static TableManagerAdapter getInstance() {
        return instance;
    }

    public TableAdapter createTable(DBFactory factory, String name, FSDataTableView view) throws IOException {
        if (!factory.accepts(view) || !name.equals(view.getName())) {
            throw new IOException("No table " + name + " of this kind");
        }
        return new TableAdapter(view);
    }
}
