// Stand-in for the host's so.aref.msg.AbstractResponseContent: reads a content answer from the wire.
package so.aref.msg;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import so.aref.ArefFactory;
import so.aref.TableRow;

/**
 * Layout: kind byte, the snapshot interval of a historized kind, timestamp, the row count, then
 * each row as its deleted flag and its values array.
 */
public abstract class AbstractResponseContent implements ResponseContent {
    public static final byte REF = 0;
    public static final byte HT = 1;
    public static final byte REF_KTL = 2;
    public static final byte HT_KTL = 3;

    protected ArefFactory factory;
    private Date timestamp;
    private final List<TableRow> rows = new ArrayList<TableRow>();

    public Date getTimestamp() {
        return timestamp;
    }

    public Iterator<TableRow> elements() {
        return rows.iterator();
    }

    protected void read(ObjectInputStream in) throws IOException, ClassNotFoundException {
        timestamp = (Date) in.readObject();
        for (int n = in.readInt(); n > 0; n--) {
            TableRow row = factory.getTableRow();
            row.setDeleted(in.readBoolean());
            Object[] values = (Object[]) in.readObject();
            for (int i = 0; i < values.length; i++) {
                row.setValue(i, values[i]);
            }
            rows.add(row);
        }
    }

    public static ResponseContent getInstance(byte[] bytes, ArefFactory factory) throws IOException {
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes))) {
            byte kind = in.readByte();
            ResponseContent content = kind == REF ? factory.getRefResponseContent()
                    : kind == HT ? factory.getHTResponseContent()
                    : kind == REF_KTL ? factory.getRefKTLResponseContent()
                    : kind == HT_KTL ? factory.getHTKTLResponseContent() : null;
            if (content == null) {
                throw new IOException("Unknown content kind " + kind);
            }
            AbstractResponseContent rval = (AbstractResponseContent) content;
            if (rval.factory == null) {
                rval.factory = factory;
            }
            rval.read(in);
            return rval;
        } catch (ClassNotFoundException ex) {
            throw new IOException(ex);
        }
    }
}
