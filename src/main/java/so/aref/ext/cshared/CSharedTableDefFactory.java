package so.aref.ext.cshared;

import so.aref.AbstractTableDef;
import so.aref.TableDefFactory;
import so.aref.ext.cache.HTCacheTableDef;
import so.aref.ext.cache.RefCacheTableDef;

/**
 * Creates the cache-side definition types that CSharedTable.checkTDefInstance accepts.
 */
public class CSharedTableDefFactory implements TableDefFactory {
    public AbstractTableDef createRefTableDef() {
        return new RefCacheTableDef();
    }

    public AbstractTableDef createHTTableDef() {
        return new HTCacheTableDef();
    }

}
