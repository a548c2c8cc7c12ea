// Stand-in for the host's so.kernel.core.aref.ArefSnapshotObject: a document's reference table.
package so.kernel.core.aref;

import java.rmi.RemoteException;
import java.util.Date;

import so.aref.TableContent;
import so.aref.ext.cache.AbstractCacheSpi;
import so.kernel.core.aref.spi.TransportSpi;
import so.kernel.core.exceptions.ServerTemporaryOutException;

public class ArefSnapshotObject {
    protected final AbstractCacheSpi spi;
    protected final TransportSpi transport;
    protected final Number id;

    public ArefSnapshotObject(AbstractCacheSpi spi, TransportSpi transport, Number id) {
        this.spi = spi;
        this.transport = transport;
        this.id = id;
    }

    protected boolean isHistorized() {
        return false;
    }

    /** null: now. */
    public Date getTime() {
        return null;
    }

    /** Runs the cache flow and gives the rows sorted on sortColumn (-1: stored order). */
    public ArefSnapshotViewObject getViewObject(int sortColumn) {
        try {
            TableContent tc = spi.getTableContent(id, isHistorized(), getTime(), transport);
            ArefModel model = new ArefModel(spi.getTable(id).getTableDef());
            return new ArefSnapshotViewObject(model, tc.getArefObject(sortColumn));
        } catch (RemoteException | ServerTemporaryOutException ex) {
            throw new IllegalStateException(ex);
        }
    }
}
