/*
 * Creates rows and response contents for one CSharedTable, refusing content kinds that do not
 * match whether the table is historized. Reference kinds need a non-historized table; historize
 * kinds need a historized one.
 */
package so.aref.ext.cshared;

import so.aref.ArefFactory;
import so.aref.MemTableRow;
import so.aref.TableRow;
import so.aref.client.msg.HTKTLResponseContentClient;
import so.aref.client.msg.RefKTLResponseContentClient;
import so.aref.msg.HTResponseContent;
import so.aref.msg.RefResponseContent;
import so.aref.msg.ResponseContent;

public class CSharedArefFactory implements ArefFactory {
    private final CSharedTable table;
    
    public CSharedArefFactory(CSharedTable table) {
        this.table = table;
    }

    @Override
    public TableRow getTableRow() {
        // A new row per call, shaped by the table's definition.
        return new MemTableRow(table.getTableDef());
    }

    @Override
    public ResponseContent getRefResponseContent() {
        // Each getter checks isHistorize before building anything, so a mismatch throws
        // UnsupportedOperationException and no object is created.
        if (table.isHistorize()) {
            throw new UnsupportedOperationException("Try to create Reference content in Historize Table");
        }
        return new RefResponseContentImpl();
    }

    @Override
    public ResponseContent getHTResponseContent() {
        if (!table.isHistorize()) {
            throw new UnsupportedOperationException("Try to create Historize content in Reference Table");
        }
        return new HTResponseContentImpl();
    }

    @Override
    public ResponseContent getRefKTLResponseContent() {
        if (table.isHistorize()) {
            throw new UnsupportedOperationException("Try to create Reference content in Historize Table");
        }
        // The KTL variants receive this factory; the plain contents are built with no arguments.
        return new RefKTLResponseContentClient(this);
    }

    @Override
    public ResponseContent getHTKTLResponseContent() {
        if (!table.isHistorize()) {
            throw new UnsupportedOperationException("Try to create Historize content in Reference Table");
        }
        return new HTKTLResponseContentClient(this);
    }
    
    /**
     * Empty subclasses that add nothing to the base content classes.
     */
    private static class RefResponseContentImpl extends RefResponseContent {
        
    }
    
    private static class HTResponseContentImpl extends HTResponseContent {
        
    }
}
