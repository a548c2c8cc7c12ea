// Stand-in for the host's so.aref.Table: a table known to the AREF runtime.
package so.aref;

import java.util.Date;

public interface Table {
    TableDef getTableDef();

    TableContent getTableContent(Date snapshotDate);

    String getName();

    boolean isHistorize();

    byte[] getHash();

    boolean compareHash(byte[] hash);
}
