// Stand-in for the host's AREF server: holds tables in memory and answers the cache's requests.
package so.aref.server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import so.aref.DateInterval;
import so.aref.msg.AbstractResponseContent;
import so.aref.msg.InfoRequest;
import so.aref.msg.InfoResponse;
import so.aref.msg.RequestContent;
import so.aref.msg.RequestTableInfo;
import so.aref.msg.ResponseTableInfoImpl;
import so.kernel.core.DataSet;
import so.kernel.core.events.ServerEvent;

/**
 * Every change gets a new, later timestamp; a deleted row stays as a tombstone. A reference table
 * has one snapshot with no interval. A new snapshot of a historized table cuts the one it overlaps
 * and starts as a copy of its rows, change times and deletions kept.
 */
public class ArefServer {
    private final Map<Number, ServerTable> tables = new HashMap<Number, ServerTable>();
    private long clock;

    private static final class Row {
        final Object[] values;
        final Date changed;
        final boolean deleted;

        Row(Object[] values, Date changed, boolean deleted) {
            this.values = values;
            this.changed = changed;
            this.deleted = deleted;
        }
    }

    private static final class ServerSnapshot {
        DateInterval interval;
        final Map<List<Object>, Row> rows = new LinkedHashMap<List<Object>, Row>();

        ServerSnapshot(DateInterval interval) {
            this.interval = interval;
        }
    }

    private static final class ServerTable {
        boolean historized;
        int diType;
        String[] names;
        int[] types;
        int keyCount;
        BitSet sortable = new BitSet();
        byte[] hash;
        final List<ServerSnapshot> snapshots = new ArrayList<ServerSnapshot>();
        Date timestamp;
    }

    private Date tick(ServerTable table) {
        clock = Math.max(System.currentTimeMillis(), clock + 1);
        table.timestamp = new Date(clock);
        return table.timestamp;
    }

    /** Defines a table, or redefines it with no rows. */
    public synchronized void defineTable(Number id, boolean historized, int diType, String[] names, int[] types,
            int keyCount, int... sortable) {
        ServerTable table = new ServerTable();
        table.historized = historized;
        table.diType = historized ? diType : 0;
        table.names = names;
        table.types = types;
        table.keyCount = keyCount;
        for (int column : sortable) {
            table.sortable.set(column);
        }
        table.hash = digest(historized + "/" + diType + "/" + keyCount + "/" + Arrays.toString(names) + "/"
                + Arrays.toString(types) + "/" + table.sortable);
        if (!historized) {
            table.snapshots.add(new ServerSnapshot(null));
        }
        tick(table);
        tables.put(id, table);
    }

    private static byte[] digest(String text) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException ex) {
            throw new IllegalStateException(ex);
        }
    }

    private static ServerSnapshot holding(ServerTable table, Date time) {
        for (ServerSnapshot sh : table.snapshots) {
            if (sh.interval == null || sh.interval.compareTo(DateInterval.getTempFrom(time)) == 0) {
                return sh;
            }
        }
        return null;
    }

    /** A snapshot from start: it cuts the one holding start, else it ends where the next begins. */
    public synchronized void addSnapshot(Number id, Date start) {
        ServerTable table = tables.get(id);
        int diType = table.diType;
        ServerSnapshot old = holding(table, start);
        Date end = null;
        for (ServerSnapshot sh : table.snapshots) {
            if (sh.interval.getStart().after(start) && (end == null || sh.interval.getStart().before(end))) {
                end = sh.interval.getStart();
            }
        }
        ServerSnapshot sh = new ServerSnapshot(new DateInterval(diType, start, old == null ? end : old.interval.getEnd()));
        if (old != null) {
            old.interval = new DateInterval(diType, old.interval.getStart(), start);
            sh.rows.putAll(old.rows);
        }
        table.snapshots.add(sh);
        tick(table);
    }

    /** Puts a row into the reference table, or into the snapshot holding at. */
    public synchronized void putRow(Number id, Date at, Object... values) {
        ServerTable table = tables.get(id);
        List<Object> key = Arrays.asList(Arrays.copyOf(values, table.keyCount));
        holding(table, at).rows.put(key, new Row(values, tick(table), false));
    }

    public synchronized void deleteRow(Number id, Date at, Object... key) {
        ServerTable table = tables.get(id);
        ServerSnapshot sh = holding(table, at);
        Row old = sh.rows.get(Arrays.asList(key));
        if (old != null) {
            sh.rows.put(Arrays.asList(key), new Row(old.values, tick(table), true));
        }
    }

    public synchronized byte[] loadTableInfo(byte[] request) {
        try {
            ServerTable table = tables.get(RequestTableInfo.getInstance(request).getId());
            if (table == null) {
                return new byte[0];
            }
            return new ResponseTableInfoImpl(table.timestamp, table.hash, table.keyCount, table.types, table.names,
                    table.sortable, table.diType).writeObject();
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
    }

    /**
     * The rows changed after the request's timestamp, deletions included, or every live row when it
     * has none; for a historized table those of the snapshot holding the requested time.
     */
    public synchronized byte[] loadTableContent(byte[] request) {
        try {
            RequestContent rc = RequestContent.getInstance(request);
            ServerTable table = tables.get(rc.getId());
            ServerSnapshot sh = table == null ? null : holding(table, rc.getTime());
            if (sh == null) {
                return new byte[0];
            }
            Date since = rc.getTimestamp();
            List<Row> rows = new ArrayList<Row>();
            for (Row row : sh.rows.values()) {
                if (since == null ? !row.deleted : row.changed.after(since)) {
                    rows.add(row);
                }
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
                int kind = table.historized ? AbstractResponseContent.HT : AbstractResponseContent.REF;
                out.writeByte(since == null ? kind : kind + 2);
                if (table.historized) {
                    out.writeObject(sh.interval);
                }
                out.writeObject(table.timestamp);
                out.writeInt(rows.size());
                for (Row row : rows) {
                    out.writeBoolean(row.deleted);
                    out.writeObject(row.values);
                }
            }
            return bytes.toByteArray();
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
    }

    /** Answers an InfoRequest with that table's timestamp and hash; other events stay unconsumed. */
    public synchronized ServerEvent applyEvent(ServerEvent event) {
        Object content = ((DataSet) event.getSource()).getContent();
        ServerTable table = content instanceof InfoRequest ? tables.get(((InfoRequest) content).getId()) : null;
        if (table == null) {
            return event;
        }
        DataSet answer = new DataSet();
        answer.tryToSetContent(new InfoResponse(table.timestamp, table.hash));
        ServerEvent reply = new ServerEvent(answer, event.getEventId());
        reply.consume();
        return reply;
    }
}
