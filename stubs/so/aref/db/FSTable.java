// Stand-in for the host's so.aref.db.FSTable: one cache file, its definition, timestamp, hash and view.
package so.aref.db;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.UncheckedIOException;
import java.util.Date;

import so.aref.TableDef;
import so.util.Mutex;

/** The whole state is written with Java serialization to the file on writeTable and on every commit. */
public class FSTable {
    private final String name;
    private final File file;
    private final Mutex mutex = new Mutex();
    private boolean historized;
    private TableDef def;
    private Date timestamp;
    private byte[] hash;
    private FSTableView view;

    FSTable(String name, File file) {
        this.name = name;
        this.file = file;
    }

    public String getName() {
        return name;
    }

    File getFile() {
        return file;
    }

    Mutex getMutex() {
        return mutex;
    }

    public boolean isHistorized() {
        return historized;
    }

    public TableDef getTableDef() {
        return def;
    }

    public Date getTimestamp() {
        return timestamp;
    }

    public byte[] getHash() {
        return hash;
    }

    /** An FSDataTableView for a reference table, an FSSnapshotsTableView for a historized one. */
    public FSTableView getTableView() {
        return view;
    }

    /** Reads the stored state from the file, when there is one. */
    public synchronized void loadTable() {
        if (!file.isFile()) {
            return;
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            historized = in.readBoolean();
            def = (TableDef) in.readObject();
            timestamp = (Date) in.readObject();
            hash = (byte[]) in.readObject();
            view = (FSTableView) in.readObject();
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        } catch (ClassNotFoundException ex) {
            throw new IllegalStateException(ex);
        }
        if (view instanceof FSSnapshotsTable) {
            ((FSSnapshotsTable) view).fsTable = this;
        } else if (view != null) {
            ((FSDataTableView) view).fsTable = this;
        }
    }

    public synchronized void writeTable(boolean historized, TableDef def, Date timestamp, byte[] hash) {
        this.historized = historized;
        this.def = new Def(def);
        this.timestamp = timestamp;
        this.hash = hash;
        if (view == null && historized) {
            view = new FSSnapshotsTable(this);
        } else if (view == null) {
            FSDataTableView dataView = new FSDataTableView(name, this.def);
            dataView.fsTable = this;
            view = dataView;
        }
        save();
    }

    synchronized void save() {
        file.getParentFile().mkdirs();
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
            out.writeBoolean(historized);
            out.writeObject(def);
            out.writeObject(timestamp);
            out.writeObject(hash);
            out.writeObject(view);
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
    }

    /** The definition as a plain serializable record. */
    private static final class Def implements TableDef, Serializable {
        private static final long serialVersionUID = 1L;
        private final boolean historized;
        private final int keysCount;
        private final int[] types;
        private final String[] names;
        private final boolean[] sortable;
        private final int diType;

        Def(TableDef def) {
            historized = def.isHistorized();
            keysCount = def.getKeysCount();
            types = new int[def.getColumnCount()];
            names = new String[types.length];
            sortable = new boolean[types.length];
            for (int i = 0; i < types.length; i++) {
                types[i] = def.getColumnType(i);
                names[i] = def.getColumnName(i);
                sortable[i] = def.isSortable(i);
            }
            diType = historized ? def.getDIType() : 0;
        }

        public boolean isHistorized() {
            return historized;
        }

        public int getKeysCount() {
            return keysCount;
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

        public boolean isSortable(int column) {
            return sortable[column];
        }

        public int getDIType() {
            return diType;
        }
    }
}
