// Stand-in for the host's so.aref.ext.cache.CacheTCContainer: the contents of one cached table.
package so.aref.ext.cache;

import java.util.Date;

import so.aref.TableContent;
import so.aref.db.FSTable;
import so.aref.msg.RefreshContent;
import so.kernel.core.aref.spi.TransportSpi;

public interface CacheTCContainer {
    CacheTableContent get(Date snapshotDate);

    void remove(TableContent tc);

    void refresh(RefreshContent rc, TransportSpi transport);

    String getBaseName();

    FSTable getFSTable();
}
