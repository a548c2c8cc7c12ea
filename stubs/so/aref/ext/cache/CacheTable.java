// Stand-in for the host's so.aref.ext.cache.CacheTable: a table of the client's cache.
package so.aref.ext.cache;

import java.util.Date;

import so.aref.Table;
import so.aref.TableContent;
import so.aref.msg.RefreshContent;
import so.aref.msg.ResponseTableInfo;
import so.kernel.core.aref.spi.TransportSpi;

public interface CacheTable extends Table {
    void setInfo(ResponseTableInfo info);

    TableContent createTableContent(Date date);

    void refresh(RefreshContent rc, TransportSpi transport);

    void remove(TableContent tc);
}
