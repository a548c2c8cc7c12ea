// Stand-in for the host's so.kernel.core.aref.ArefHTSnapshotObject: a document's historized table at a time.
package so.kernel.core.aref;

import java.util.Date;

import so.aref.ext.cache.AbstractCacheSpi;
import so.kernel.core.aref.spi.TransportSpi;

public class ArefHTSnapshotObject extends ArefSnapshotObject {
    private Date time;

    public ArefHTSnapshotObject(AbstractCacheSpi spi, TransportSpi transport, Number id) {
        super(spi, transport, id);
    }

    @Override
    protected boolean isHistorized() {
        return true;
    }

    @Override
    public Date getTime() {
        return time;
    }

    public void setTime(Date time) {
        this.time = time;
    }

    public ArefHTSnapshotObject getCopyInstance() {
        ArefHTSnapshotObject copy = new ArefHTSnapshotObject(spi, transport, id);
        copy.time = time;
        return copy;
    }
}
