// Stand-in for the host's so.kernel.core.ARefVerifier: the host's look-ups, passed on to the plug-in's var.
package so.kernel.core;

import java.util.Date;
import java.util.Iterator;

import so.aref.ArefRow;
import so.kernel.core.aref.ARefVerifierVar;

public class ARefVerifier {
    private final ARefVerifierVar var;

    public ARefVerifier(ARefVerifierVar var) {
        this.var = var;
    }

    public Iterator<Object> find(String name, boolean ht, Date time, String searchColumnName, String[] columnNames,
            Object[] values) {
        return var.find(name, ht, time, searchColumnName, columnNames, values);
    }

    public Iterator<ArefRow> find(String name, boolean ht, Date time, String[] columnNames, Object[] values) {
        return var.find(name, ht, time, columnNames, values);
    }

    public boolean contains(String name, boolean ht, Date time, String[] columnNames, Object[] values) {
        return var.contains(name, ht, time, columnNames, values);
    }
}
