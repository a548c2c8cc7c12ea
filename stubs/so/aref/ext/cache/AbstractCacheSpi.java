// Stand-in for the host's so.aref.ext.cache.AbstractCacheSpi: the host's cache flow around the plug-in's SPI.
package so.aref.ext.cache;

import java.rmi.RemoteException;
import java.util.Date;

import so.aref.ArefFactory;
import so.aref.Table;
import so.aref.TableContent;
import so.aref.client.ClientTableContent;
import so.aref.msg.HTResponseContent;
import so.aref.msg.RefreshContent;
import so.aref.msg.RequestContent;
import so.aref.msg.RequestTableInfo;
import so.aref.msg.ResponseContent;
import so.aref.msg.ResponseTableInfo;
import so.kernel.core.aref.spi.TransportSpi;
import so.kernel.core.exceptions.ServerTemporaryOutException;

public abstract class AbstractCacheSpi {
    private final AbstractCacheTables tables;

    protected AbstractCacheSpi(AbstractCacheTables tables) {
        this.tables = tables;
    }

    public Table getTable(Number id) {
        return tables.getTable(id);
    }

    public abstract ArefFactory getArefFactory(Number id);

    public abstract RequestTableInfo getTableInfoRequestSpi(Number id, boolean historized);

    public abstract RequestContent getContentRequest(Number id, Date time);

    protected abstract boolean isModifiedIntervals(TableContent tc, HTResponseContent htResponse);

    protected abstract TableContent modifyIntervals(CacheTable table, HTResponseContent htResponse, Date time);

    /**
     * The table's info from the server (the cached table is dropped when its hash or kind differs),
     * then its content at time, synced when it is new or unchecked. Without a server answer the
     * cache serves what it holds; null when neither has the table.
     */
    public TableContent getTableContent(Number id, boolean historized, Date time, TransportSpi transport)
            throws RemoteException, ServerTemporaryOutException {
        ResponseTableInfo info = transport.loadTableInfo(getTableInfoRequestSpi(id, historized));
        CacheTable table = (CacheTable) tables.getTable(id);
        if (info != null) {
            if (table != null && (!table.compareHash(info.getHash()) || table.isHistorize() != historized)) {
                tables.removeTable(id);
                table = null;
            }
            if (table == null) {
                table = tables.createTable(id, historized);
            }
            table.setInfo(info);
        }
        if (table == null) {
            return null;
        }
        if (historized && time == null) {
            time = new Date();
        }
        TableContent tc = table.getTableContent(time);
        if (tc == null || !((ClientTableContent) tc).isChecked()) {
            ResponseContent response = transport.loadObject(getContentRequest(id, time), getArefFactory(id));
            if (response != null) {
                if (historized && isModifiedIntervals(tc, (HTResponseContent) response)) {
                    tc = modifyIntervals(table, (HTResponseContent) response, time);
                } else if (tc == null) {
                    tc = table.createTableContent(time);
                }
                if (tc != null && tc.setContent(response)) {
                    ((ClientTableContent) tc).check();
                }
            }
        }
        return tc;
    }

    /** Passes a change notice to the cached table. */
    public void refresh(Number id, RefreshContent rc, TransportSpi transport) {
        CacheTable table = (CacheTable) tables.getTable(id);
        if (table != null) {
            table.refresh(rc, transport);
        }
    }
}
