// Stand-in for the host's so.aref.AbstractTableDef: key and field types, and the binary form of a definition.
package so.aref;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.BitSet;
import java.util.ServiceLoader;

import so.util.IOUtil;

public abstract class AbstractTableDef implements TableDef {
    private int[] keys = new int[0];
    private int[] fields = new int[0];

    protected void setKeys(int[] keys) {
        this.keys = keys;
    }

    protected void setFields(int[] fields) {
        this.fields = fields;
    }

    public int getKeysCount() {
        return keys.length;
    }

    public int getColumnCount() {
        return keys.length + fields.length;
    }

    public int getColumnType(int column) {
        return column < keys.length ? keys[column] : fields[column - keys.length];
    }

    protected abstract void setColumnName(int index, String value);

    protected abstract void setSortables(BitSet sortables);

    protected abstract void setDIType(int diType);

    /** The registered factory's definition of the given kind. */
    public static AbstractTableDef create(boolean historized) {
        TableDefFactory factory = ServiceLoader.load(TableDefFactory.class).findFirst()
                .orElseThrow(() -> new IllegalStateException("No TableDefFactory registered"));
        return historized ? factory.createHTTableDef() : factory.createRefTableDef();
    }

    /** Historized flag, key types, field types, names, sortable bits, DI type of a historized one. */
    public byte[] writeObject() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeBoolean(isHistorized());
            IOUtil.writeLen(out, keys.length);
            for (int type : keys) {
                out.writeByte(type);
            }
            IOUtil.writeLen(out, fields.length);
            for (int type : fields) {
                out.writeByte(type);
            }
            BitSet sortable = new BitSet();
            for (int i = 0; i < getColumnCount(); i++) {
                IOUtil.writeString(out, getColumnName(i));
                sortable.set(i, isSortable(i));
            }
            IOUtil.writeBits(out, sortable);
            if (isHistorized()) {
                out.writeByte(getDIType());
            }
            return bytes.toByteArray();
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
    }

    public static AbstractTableDef getInstance(byte[] buf) {
        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(buf));
            boolean historized = in.readBoolean();
            AbstractTableDef def = create(historized);
            def.setKeys(readTypes(in));
            def.setFields(readTypes(in));
            for (int i = 0; i < def.getColumnCount(); i++) {
                def.setColumnName(i, IOUtil.readString(in));
            }
            def.setSortables(IOUtil.readBits(in));
            if (historized) {
                def.setDIType(in.readUnsignedByte());
            }
            return def;
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
    }

    private static int[] readTypes(DataInputStream in) throws IOException {
        int[] types = new int[IOUtil.readLen(in)];
        for (int i = 0; i < types.length; i++) {
            types[i] = in.readUnsignedByte();
        }
        return types;
    }
}
