// Stand-in for the host's so.kernel.core.Document: a form document bound to AREF tables by name.
package so.kernel.core;

import java.util.HashMap;
import java.util.Map;

import so.aref.ext.cache.AbstractCacheSpi;
import so.kernel.core.aref.ArefHTSnapshotObject;
import so.kernel.core.aref.ArefSnapshotObject;
import so.kernel.core.aref.spi.TransportSpi;

public class Document {
    private final AbstractCacheSpi spi;
    private final TransportSpi transport;
    private final Map<String, Number> ids = new HashMap<String, Number>();
    private final Map<String, ArefSnapshotObject> objects = new HashMap<String, ArefSnapshotObject>();

    public Document(AbstractCacheSpi spi, TransportSpi transport) {
        this.spi = spi;
        this.transport = transport;
    }

    public void addAref(String name, Number tableId) {
        ids.put(name, tableId);
    }

    public synchronized ArefSnapshotObject getArefReferenceSO(String name) {
        return objects.computeIfAbsent(name, n -> new ArefSnapshotObject(spi, transport, ids.get(n)));
    }

    public synchronized ArefHTSnapshotObject getArefHistorizeSO(String name) {
        return (ArefHTSnapshotObject) objects.computeIfAbsent(name,
                n -> new ArefHTSnapshotObject(spi, transport, ids.get(n)));
    }
}
