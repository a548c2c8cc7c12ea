/*
 * Cache table for one id, backed by an FSTable that stores its definition, timestamp and hash.
 * loadTable reads the file and normalises the definition. setInfo stores new server info and
 * writes the file back. The content container follows the table's historization.
 */
package so.aref.ext.cshared;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.BitSet;
import java.util.Date;
import java.util.concurrent.Callable;
import java.util.logging.Level;
import java.util.logging.Logger;

import so.aref.AbstractTableDef;
import so.aref.ArefFactory;
import so.aref.TableDef;
import so.aref.db.FSSnapshotsTableView;
import so.aref.db.FSTable;
import so.aref.ext.cache.AbstractCacheTable;
import so.aref.ext.cache.AbstractCacheTableDef;
import so.aref.ext.cache.CacheTCContainer;
import so.aref.ext.cshared.ht.HTCSharedTableDef;
import so.aref.ext.cshared.ht.HTTCContainer;
import so.aref.ext.cshared.ref.RefCSharedTableDef;
import so.aref.ext.cshared.ref.RefTCContainer;
import so.aref.msg.ResponseTableInfo;
import so.util.IOUtil;
import so.util.concurrent.LazyInit;

public class CSharedTable extends AbstractCacheTable {
    private final FSTable fsTable;
    private Date timestamp;
    private byte[] hash;
    private final LazyInit<ArefFactory> arefFactory =
		new LazyInit( new Callable<ArefFactory>() {
			public ArefFactory call() throws Exception {
				return new CSharedArefFactory( CSharedTable.this );
			}
		});

    /**
     * Used by CSharedTables for an existing cache file.
     */
    CSharedTable(Number id, FSTable fsTable) {
        super(id, fsTable);
        this.fsTable = fsTable;
    }
    
    /**
     * Used by CSharedTables for a new cache file, with historization given by the caller.
     */
    CSharedTable(Number id, FSTable fsTable, boolean historized) {
        super(id, historized);
        this.fsTable = fsTable;
    }

	@Override
    protected CacheTCContainer createTCContainer() {
        // Historized tables get an HTTCContainer, which getSnapshotsTableView relies on; reference
        // tables get a RefTCContainer.
        if ( isHistorize() )
            return new HTTCContainer( this );
        else
            return new RefTCContainer( this );
    }

	/**
	 * A historized table requires HTCSharedTableDef, a reference table RefCSharedTableDef; any other
	 * pairing throws.
	 */
	private void checkTDefInstance(TableDef def, boolean historized) {
        if ( (historized && def instanceof HTCSharedTableDef) || (!historized && def instanceof RefCSharedTableDef ) )
            return;
        throw new IllegalStateException("Wrong time of TableDef");
    }

    /**
     * Writes the count end - start, then each column type in that range, keeping only its low 8
     * bits.
     */
    private void writeIntArray(DataOutputStream out, TableDef def, int start, int end) throws IOException {
        IOUtil.writeLen( out, end - start );
        for ( int i=start; i<end; i++)
            out.writeByte(def.getColumnType(i));
    }

    /**
     * Layout: the historized flag, key types, field types, every column name, the sortable bits,
     * then the DI type byte for historized tables. With 2 keys and 5 columns the two type arrays
     * cover columns 0-1 and 2-4.
     */
    private void writeTDef(DataOutputStream out, TableDef def) throws IOException {
        out.writeBoolean( def.isHistorized() );
        //Key
        writeIntArray(out, def, 0, def.getKeysCount() );
        //Fields
        writeIntArray( out, def,  def.getKeysCount(), def.getColumnCount());
        //Sortable, column names
        int len = def.getColumnCount();
        BitSet sortable = new BitSet();
        for ( int i=0; i<len; i++ ) {
            IOUtil.writeString( out, def.getColumnName(i) );
            if ( def.isSortable(i) )
                sortable.set(i);
        }
        IOUtil.writeBits(out, sortable);
        if ( def.isHistorized() )
            out.writeByte( def.getDIType() );
    }

    /**
     * Returns null when writing fails, after logging the IOException.
     */
    private byte[] writeTDef(TableDef tdef) {
    	try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream( baos );
			writeTDef(out, tdef);
			out.close();
			return baos.toByteArray();
		} catch (IOException ex) {
			Logger.getLogger(CSharedTable.class.getName()).log(Level.SEVERE, null, ex);
			return null;
		}
    }
    
    @Override
    protected void loadTable(Object args, boolean[] historized, AbstractCacheTableDef[] tableDefOut) {
        FSTable fs = (FSTable)args;
        fs.loadTable();
        historized[0] = fs.isHistorized();
        TableDef tdef = fs.getTableDef();
        //TODO: Odstranit
        if ( !(tdef instanceof AbstractTableDef) ) {
			byte[] buf = writeTDef(tdef);
			tdef = AbstractTableDef.getInstance(buf);
        }
        AbstractTableDef def = (AbstractTableDef)tdef;
        // The definition is then rebuilt from its own serialised form, and it is this rebuilt copy
        // whose class must match the historization.
        tdef = AbstractTableDef.getInstance(def.writeObject());
        checkTDefInstance(tdef, historized[0]);
        tableDefOut[0] = (AbstractCacheTableDef)tdef;
        // Stored so that request building can send them.
        timestamp = fs.getTimestamp();
        hash = fs.getHash();
    }
    
    private void writeTable() {
        fsTable.writeTable( isHistorize(), getTableDef(), timestamp, hash );
    }
    
    FSSnapshotsTableView getSnapshotsTableView() {
        // Only valid for historized tables; the cast fails with ClassCastException on a
        // RefTCContainer.
        return ((HTTCContainer)tcContainer).getSnapshotsTableView();
    }

    @Override
    public void setInfo(ResponseTableInfo infoResponse) {
        // The new timestamp and hash are stored before the superclass applies the info, and the
        // file is written last so it holds them together with the updated definition.
        timestamp = infoResponse.getTimestamp();
        hash = infoResponse.getHash();
        super.setInfo(infoResponse);
        writeTable();
    }

    public FSTable getFsTable() {
        return fsTable;
    }
    
    public byte[] getHash(){
    	return hash;
    }
    
	@Override    
    public String getName() {
		return fsTable.getName();
	}

    public boolean compareHash(byte[] hash) {
        // The same reference, including both null, matches; exactly one null does not; otherwise
        // the byte contents are compared.
        if ( hash == this.hash )
            return true;
        if ( hash == null || this.hash == null )
            return false;
        return Arrays.equals( hash, this.hash );
    }
    
    Date getTableTimestamp() {
    	return timestamp;
    }
    
    ArefFactory getArefFactory() {
    	return arefFactory.getValue();
    }

	public void removed() {
	}
    
}
