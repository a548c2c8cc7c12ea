// Stand-in for the host's so.aref.msg.ResponseTableInfo: the server's info on a table.
package so.aref.msg;

import java.util.BitSet;
import java.util.Date;

public interface ResponseTableInfo {
    Date getTimestamp();

    byte[] getHash();

    int getKeyColumnCount();

    int getColumnCount();

    int getColumnType(int column);

    String getColumnName(int column);

    BitSet getSortableColumn();

    int getDIType();
}
