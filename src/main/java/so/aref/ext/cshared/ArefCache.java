/*
 * Process-wide singleton whose helpers look up, create or remove file-system tables by name
 * through the FSTableManager singleton.
 */
package so.aref.ext.cshared;

import so.aref.db.FSTable;
import so.aref.db.FSTableManager;

public class ArefCache {
    private static final ArefCache instance = new ArefCache();

    /**
     * True when the manager has a table registered under that name.
     */
    protected boolean isIdExisting(String tableName) {
        FSTableManager tableManager = FSTableManager.getInstance();
        return tableManager.get(tableName) != null;
    }

    protected FSTable getCacheFile(String tableName) {
        FSTableManager tableManager = FSTableManager.getInstance();
        return tableManager.get(tableName);
    }

    protected FSTable createCacheFile(String tableName) {
        FSTableManager tableManager = FSTableManager.getInstance();
        return tableManager.create(tableName);
    }

    /**
     * A name with no registered table is ignored rather than passed to remove.
     */
    protected void removeCacheEntry(String tableName) {
        FSTableManager tableManager = FSTableManager.getInstance();
        FSTable fsTable  = tableManager.get(tableName);
        if (fsTable != null) {
            tableManager.remove(fsTable);
        }
    }

    public static ArefCache getInstance() {
        return instance;
    }
}
