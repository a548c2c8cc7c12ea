// Stand-in for the host's so.aref.ext.cache.AbstractCacheTableDef: a definition filled from the server's info.
package so.aref.ext.cache;

import so.aref.AbstractTableDef;
import so.aref.msg.ResponseTableInfo;

public abstract class AbstractCacheTableDef extends AbstractTableDef {
    protected abstract void setInfo(ResponseTableInfo info);
}
