// Stand-in for the host's so.aref.ext.cache.AbstractCacheTables: the cached tables by id.
package so.aref.ext.cache;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import so.aref.Table;

public abstract class AbstractCacheTables {
    private final ConcurrentMap<Number, Table> tables = new ConcurrentHashMap<Number, Table>();

    protected abstract Table make(Number id);

    public abstract Table getTable(Number id);

    public abstract CacheTable createTable(Number id, boolean historized);

    protected abstract void removeTable(Number id);

    protected Table getAndCreateIfAbsent(Number id) {
        return tables.computeIfAbsent(id, this::make);
    }

    protected boolean remove(Number id, Table table) {
        return tables.remove(id, table);
    }

    protected void addTable(Number id, Table table) {
        tables.put(id, table);
    }

    protected void removeTable(Table table) {
        tables.values().remove(table);
    }
}
