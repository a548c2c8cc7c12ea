// Stand-in for the host's so.aref.ext.cache.AbstractCacheTable: a cached table with its contents' container.
package so.aref.ext.cache;

import java.util.Date;

import so.aref.AbstractTableDef;
import so.aref.TableContent;
import so.aref.TableDef;
import so.aref.msg.RefreshContent;
import so.aref.msg.ResponseTableInfo;
import so.kernel.core.aref.spi.TransportSpi;

/** The id is the key under which AbstractCacheTables holds the table. */
public abstract class AbstractCacheTable implements CacheTable {
    private final boolean historized;
    private AbstractCacheTableDef tableDef;
    protected final CacheTCContainer tcContainer;

    /** A table loaded from what loadArgs points at. */
    protected AbstractCacheTable(Number id, Object loadArgs) {
        boolean[] historizedOut = new boolean[1];
        AbstractCacheTableDef[] tableDefOut = new AbstractCacheTableDef[1];
        loadTable(loadArgs, historizedOut, tableDefOut);
        this.historized = historizedOut[0];
        this.tableDef = tableDefOut[0];
        this.tcContainer = createTCContainer();
    }

    /** A new table, without definition until setInfo. */
    protected AbstractCacheTable(Number id, boolean historized) {
        this.historized = historized;
        this.tcContainer = createTCContainer();
    }

    protected abstract void loadTable(Object args, boolean[] historized, AbstractCacheTableDef[] tableDefOut);

    protected abstract CacheTCContainer createTCContainer();

    public boolean isHistorize() {
        return historized;
    }

    public TableDef getTableDef() {
        return tableDef;
    }

    /** A definition of this table's kind from the registered factory, filled from info. */
    public void setInfo(ResponseTableInfo info) {
        AbstractCacheTableDef def = (AbstractCacheTableDef) AbstractTableDef.create(historized);
        def.setInfo(info);
        tableDef = def;
    }

    public TableContent getTableContent(Date date) {
        return tcContainer.get(date);
    }

    public TableContent createTableContent(Date date) {
        return ((AbstractCacheTCContainer) tcContainer).getAndCreateIfAbsent(date);
    }

    public void refresh(RefreshContent rc, TransportSpi transport) {
        tcContainer.refresh(rc, transport);
    }

    public void remove(TableContent tc) {
        tcContainer.remove(tc);
    }
}
