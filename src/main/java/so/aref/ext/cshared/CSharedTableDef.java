/*
 * Table definition that keeps column names and sortable flags, and fills key types, field types,
 * names and sortability from a server ResponseTableInfo.
 */
package so.aref.ext.cshared;

import java.util.BitSet;

import so.aref.ext.cache.AbstractCacheTableDef;
import so.aref.msg.ResponseTableInfo;

public abstract class CSharedTableDef extends AbstractCacheTableDef {
    private String[] columnNames;
    private BitSet sortableColumn;

    protected BitSet getSortables() {
        return sortableColumn;
    }
    
    protected void setSortables(BitSet sortables) {
       sortableColumn = sortables;
    }
    
    /**
     * The names array is allocated on first use with getColumnCount() entries, so the column count
     * must already be set.
     */
    protected void setColumnName(int index, String value) {
        if ( columnNames == null )
            columnNames = new String[ getColumnCount() ];
        columnNames[index] = value;
    }

    private int[] readIntArrays(ResponseTableInfo infoResponse, int start, int end) {
        int[] rval = new int[ end - start ];
        for ( int i=start; i<end; i++)
            rval[i-start] = infoResponse.getColumnType(i);
        return rval;
    }
    
    /**
     * Column types 0 to keyCount-1 become keys and keyCount to columnCount-1 become fields; e.g. 2
     * keys out of 5 columns gives keys 0-1 and fields 2-4.
     */
    protected void setInfo(ResponseTableInfo infoResponse) {
        int[] a = readIntArrays( infoResponse, 0, infoResponse.getKeyColumnCount());
        setKeys(a);
        a = readIntArrays( infoResponse, infoResponse.getKeyColumnCount(),  infoResponse.getColumnCount());
        setFields(a);
        int len = infoResponse.getColumnCount();
        columnNames = new String[len];
        for ( int i=0; i<len; i++)
            columnNames[i] = infoResponse.getColumnName(i);
        sortableColumn = infoResponse.getSortableColumn();
    }

	@Override
    public boolean isSortable(int column) {
        // setInfo or setSortables must have set the bitset first; columns past its set bits read
        // as not sortable.
        return sortableColumn.get(column);
    }

	@Override
    public String getColumnName(int column) {
       return columnNames[column];
    }
}
