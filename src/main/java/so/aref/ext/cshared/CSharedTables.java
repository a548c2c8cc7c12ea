/*
 * Registry of cshared tables keyed by id, each backed by an ArefCache file named from the id. make
 * loads a table only when its cache file exists and otherwise yields the NULL placeholder, which
 * getTable turns back into null. addTable creates a cache file and table for an id that has none.
 * removeTable drops both the registered table and its cache entry.
 */
package so.aref.ext.cshared;

import java.util.Date;

import so.aref.Table;
import so.aref.TableContent;
import so.aref.TableDef;
import so.aref.db.FSTable;
import so.aref.ext.cache.AbstractCacheTables;
import so.aref.ext.cache.CacheTable;
import so.util.Mutex;

public class CSharedTables extends AbstractCacheTables {
    private static final String PREFIX = "AREF";

    /**
     * Placeholder for ids without a cache file; every method throws UnsupportedOperationException,
     * so it must never escape getTable.
     */
    private static final Table NULL = new TableImpl();

    /**
     * Vytvori nazev pro soubor cache
     * @param id id tabulky
     * @return nazev
     */
    private String createTableName(Number id) {
        // The prefix plus the id's text with its first '-' replaced by 'x', e.g. id -42 gives
        // AREFx42; later dashes stay.
        StringBuilder sb = new StringBuilder();
        sb.append( PREFIX).append( id );
        int index = sb.indexOf( "-" );
        if ( index != -1 )
            sb.replace( index, index+1, "x" );
        return sb.toString();
    }

    /**
     * loadFromCache takes the reader side, createCacheFile and removeCacheEntry the writer side.
     */
    private final Mutex mutex = new Mutex();
    /**
     * Vytvori tabulku na zaklade cache tabulky, nebo vraci null
     * kdyz takova neexistuje
     * @param id identifikator tabulky
     * @return null nebo CShared tabulka
     */
    protected CSharedTable loadFromCache(Number id) {
        mutex.enterReader();
        try {
            ArefCache arefCache = ArefCache.getInstance();
            String tableName = createTableName( id );
            // No cache entry under that name gives null, which make maps to NULL.
            if (!arefCache.isIdExisting(tableName))
                return null;
            FSTable fsTable = arefCache.getCacheFile(tableName);
            return new CSharedTable(id, fsTable);
        } finally {
            mutex.leaveReader();
        }
    }

    protected CSharedTable createCacheFile(Number id, boolean historized) {
        mutex.enterWriter();
        try {
            String tableName = createTableName(id);
            FSTable fsTable = ArefCache.getInstance().createCacheFile(tableName );
            return new CSharedTable(id, fsTable, historized);
        } finally {
            mutex.leaveWriter();
        }
    }

    protected void removeCacheEntry(Number id) {
        mutex.enterWriter();
        try {
            ArefCache.getInstance().removeCacheEntry(createTableName(id));
        } finally {
            mutex.leaveWriter();
        }
    }

    @Override
    protected Table make(Number id) {
        CSharedTable table = loadFromCache(id);
        // Returning NULL rather than null gives the registry a value for ids with no cache file.
        if ( table == null )
            return NULL;
        return table;
    }

	public CacheTable createTable(Number id, boolean historized) {
		return addTable(id, historized);
	}

	public Table getTable(Number id) {
		Table table = getAndCreateIfAbsent( id );
        // Maps the NULL placeholder to null so callers never see it.
        return table == NULL ? null : table;
	}

	protected CSharedTable addTable(Number id, boolean historized) {
		Table table = getTable( id );
		// A new cache file is created only when no real table is present and remove(id, NULL)
		// reports success; the new table is then registered under id.
		if ( table == null && remove(id, NULL ) ) {
			remove( id, NULL );
			table = createCacheFile( id, historized );
			addTable( id, table );
		}
		return (CSharedTable)table;
	}

	protected void removeTable(Number id) {
		Table table = getTable(id);
		// Does nothing for an unknown id.
		if ( table != null ) {
			removeTable( table );
			removeCacheEntry( id );
		}
    }

    private static class TableImpl implements Table {
		public TableDef getTableDef() {
			throw new UnsupportedOperationException("Not supported yet.");
		}

		public TableContent getTableContent(Date snapshotDate) {
			throw new UnsupportedOperationException("Not supported yet.");
		}

		public int getDITable() {
			throw new UnsupportedOperationException("Not supported yet.");
		}

		public boolean isSortableColumn(int column) {
			throw new UnsupportedOperationException("Not supported yet.");
		}

		public int getColumnType(int column) {
			throw new UnsupportedOperationException("Not supported yet.");
		}

		public int getKeyCount() {
			throw new UnsupportedOperationException("Not supported yet.");
		}

		public int getColumnCount() {
			throw new UnsupportedOperationException("Not supported yet.");
		}

		public byte[] getHash() {
			throw new UnsupportedOperationException("Not supported yet.");
		}

		public String getName() {
			throw new UnsupportedOperationException("Not supported yet.");
		}

		public Number getId() {
			throw new UnsupportedOperationException("Not supported yet.");
		}

		public boolean isHistorize() {
			throw new UnsupportedOperationException("Not supported yet.");
		}

		public boolean compareHash(byte[] hash) {
			throw new UnsupportedOperationException("Not supported yet.");
		}

		public String getColumnName(int column) {
			throw new UnsupportedOperationException("Not supported yet.");
		}
	}
}
