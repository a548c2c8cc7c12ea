/*
 * Supplies empty table definitions for cshared tables: RefCSharedTableDef for reference tables and
 * HTCSharedTableDef for historized ones.
 */
package so.aref.ext.cshared;

import so.aref.AbstractTableDef;
import so.aref.TableDefFactory;
import so.aref.ext.cshared.ht.HTCSharedTableDef;
import so.aref.ext.cshared.ref.RefCSharedTableDef;

public class CSharedTableDefFactory implements TableDefFactory {
    public AbstractTableDef createRefTableDef() {
        return new RefCSharedTableDef();
    }

    public AbstractTableDef createHTTableDef() {
        return new HTCSharedTableDef();
    }

}
