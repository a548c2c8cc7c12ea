// Stand-in for the host's so.kernel.core.aref.ARefVerifierVar: the look-ups a verifier runs.
package so.kernel.core.aref;

import java.util.Date;
import java.util.Iterator;

import so.aref.ArefRow;

public interface ARefVerifierVar {
    Iterator<Object> find(String name, boolean ht, Date time, String searchColumnName, String[] columnNames,
            Object[] values);

    Iterator<ArefRow> find(String name, boolean ht, Date time, String[] columnNames, Object[] values);

    boolean contains(String name, boolean ht, Date time, String[] columnNames, Object[] values);

    void closeIterator(Iterator<?> iterator);
}
