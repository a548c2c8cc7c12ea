// Stand-in for the host's so.aref.db.FSTableManager: the cache files in the folder set by aref.cache.dir.
package so.aref.db;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class FSTableManager {
    private static final FSTableManager instance = new FSTableManager();
    private final Map<File, FSTable> tables = new HashMap<File, FSTable>();

    public static FSTableManager getInstance() {
        return instance;
    }

    private static File file(String name) {
        String dir = System.getProperty("aref.cache.dir",
                new File(System.getProperty("java.io.tmpdir"), "aref-cache").getPath());
        return new File(dir, name).getAbsoluteFile();
    }

    /** The table in memory, else the one in the cache folder, else null. */
    public synchronized FSTable get(String name) {
        File file = file(name);
        FSTable table = tables.get(file);
        if (table == null && file.isFile()) {
            table = new FSTable(name, file);
            tables.put(file, table);
        }
        return table;
    }

    public synchronized FSTable create(String name) {
        File file = file(name);
        FSTable table = new FSTable(name, file);
        tables.put(file, table);
        return table;
    }

    public synchronized void remove(FSTable table) {
        tables.remove(table.getFile());
        table.getFile().delete();
    }
}
