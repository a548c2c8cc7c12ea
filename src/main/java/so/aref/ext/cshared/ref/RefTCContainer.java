/*
 * Keeps one table content for a reference table and returns it whatever snapshot date is asked
 * for. load creates the content through getAndCreateIfAbsent and then loads it; get first calls
 * the inherited loadIfNecessary, and refresh passes on to the content's own refresh.
 */
package so.aref.ext.cshared.ref;

import java.io.IOException;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import so.aref.TableContent;
import so.aref.ext.cache.CacheTable;
import so.aref.ext.cache.CacheTableContent;
import so.aref.ext.cshared.AbstractTCContainer;
import so.aref.msg.RefreshContent;
import so.kernel.core.aref.spi.TransportSpi;

/**
 * Container for Reference Table Contents
 * 
 */
public class RefTCContainer extends AbstractTCContainer {

    private RefTableContent tc;

    /**
     * @param table the cached table
     */
    public RefTCContainer(CacheTable table){
        super(table);
    }

    protected void load() {
        if (isPossibleToLoad()){
            // A null result means the content's constructor threw an IOException, which is already
            // logged, so nothing is loaded.
            if (this.getAndCreateIfAbsent(null) != null) {
                tc.load();
            }
        }
    }

    public CacheTableContent get(Date snapshotDate){
        loadIfNecessary();
        return tc;
    }

    protected CacheTableContent getAndCreateIfAbsent(Date snapshotDate){
        try {
            // Only IOException is caught below, so a second creation attempt reaches the caller as
            // an IllegalStateException instead of returning null.
            if (tc != null){
                throw new IllegalStateException("Try to create again TC");
            }
            tc = new RefTableContent(this);
            return tc;
        } catch (IOException ex) {
            Logger.getLogger(RefTCContainer.class.getName()).log(Level.SEVERE, null, ex);
            return null;
        }
    }

    public void remove(TableContent tc){
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public void refresh(RefreshContent rc, TransportSpi transporter){
        this.tc.refresh();
    }

}
