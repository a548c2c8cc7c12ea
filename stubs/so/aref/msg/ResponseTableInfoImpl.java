// Stand-in for the host's so.aref.msg.ResponseTableInfoImpl: the table info as it travels.
package so.aref.msg;

import java.io.IOException;
import java.io.Serializable;
import java.util.BitSet;
import java.util.Date;

public class ResponseTableInfoImpl implements ResponseTableInfo, Serializable {
    private static final long serialVersionUID = 1L;
    private final Date timestamp;
    private final byte[] hash;
    private final int keyColumnCount;
    private final int[] types;
    private final String[] names;
    private final BitSet sortable;
    private final int diType;

    public ResponseTableInfoImpl(Date timestamp, byte[] hash, int keyColumnCount, int[] types, String[] names,
            BitSet sortable, int diType) {
        this.timestamp = timestamp;
        this.hash = hash;
        this.keyColumnCount = keyColumnCount;
        this.types = types;
        this.names = names;
        this.sortable = sortable;
        this.diType = diType;
    }

    public Date getTimestamp() {
        return timestamp;
    }

    public byte[] getHash() {
        return hash;
    }

    public int getKeyColumnCount() {
        return keyColumnCount;
    }

    public int getColumnCount() {
        return types.length;
    }

    public int getColumnType(int column) {
        return types[column];
    }

    public String getColumnName(int column) {
        return names[column];
    }

    public BitSet getSortableColumn() {
        return (BitSet) sortable.clone();
    }

    public int getDIType() {
        return diType;
    }

    public byte[] writeObject() throws IOException {
        return Wire.write(this);
    }

    public static ResponseTableInfo getInstance(byte[] bytes) throws IOException {
        return Wire.read(bytes, ResponseTableInfoImpl.class);
    }
}
