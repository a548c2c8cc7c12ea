// Stand-in for the host's so.aref.ext.cache.AbstractCacheTCContainer: a container bound to its table.
package so.aref.ext.cache;

import java.util.Date;

import so.aref.TableDef;

public abstract class AbstractCacheTCContainer implements CacheTCContainer {
    protected final CacheTable table;

    protected AbstractCacheTCContainer(CacheTable table) {
        this.table = table;
    }

    protected abstract CacheTableContent getAndCreateIfAbsent(Date snapshotDate);

    /** Contents can be loaded once the table has its definition. */
    protected boolean isPossibleToLoad() {
        return table.getTableDef() != null;
    }

    public TableDef getTableDef() {
        return table.getTableDef();
    }
}
