// Stand-in for the host's so.aref.db.FSDataTableView: a reference table's stored rows and timestamp.
package so.aref.db;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import so.aref.TableDef;

public class FSDataTableView implements FSTableView, Serializable {
    private static final long serialVersionUID = 1L;
    private final String name;
    final TableDef def;
    List<Object[]> rows = new ArrayList<Object[]>();
    private Date timestamp;
    transient FSTable fsTable;
    private transient List<Object[]> savedRows;
    private transient Date savedTimestamp;

    FSDataTableView(String name, TableDef def) {
        this.name = name;
        this.def = def;
    }

    public String getName() {
        return name;
    }

    public FSTable getFSTable() {
        return fsTable;
    }

    public Date getTimestamp() {
        return timestamp;
    }

    void setTimestamp(Date timestamp) {
        this.timestamp = timestamp;
    }

    void startTransaction() {
        savedRows = new ArrayList<Object[]>(rows);
        savedTimestamp = getTimestamp();
    }

    void rollbackTransaction() {
        rows = savedRows;
        setTimestamp(savedTimestamp);
    }
}
