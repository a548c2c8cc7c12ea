/*
 * Answers reference lookups against the snapshots a document holds. getVerifier(Document) wraps a
 * per-document lookup object, whose find picks a reference or historize snapshot by name,
 * optionally pinned to a time. When one of the criteria columns supports sorting, the search uses
 * that column's view object. It starts at the position whereInsert gives for the column's value
 * and stops once rows sort past it. Otherwise every row is scanned. Matches come lazily from
 * iterators that yield either one column's value or a copy of the whole row.
 */
package so.aref.ext.cshared;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import so.aref.ArefObject;
import so.aref.ArefRow;
import so.kernel.core.ARefVerifier;
import so.kernel.core.Document;
import so.kernel.core.aref.ARefVerifierFactory;
import so.kernel.core.aref.ARefVerifierVar;
import so.kernel.core.aref.ArefHTSnapshotObject;
import so.kernel.core.aref.ArefModel;
import so.kernel.core.aref.ArefSnapshotObject;
import so.kernel.core.aref.ArefSnapshotViewObject;

public class CSharedARefVerifier extends ARefVerifierFactory {
    
    protected CSharedARefVerifier() {
    }
    
    @Override
    public ARefVerifier getVerifier(Document document) {
        ARefVerifierVar var = new ClientARefVerifierVar(document);
        return new ARefVerifier(var);
    }

    @Override
    public ARefVerifier getVerifier(String binderName) {
        throw new UnsupportedOperationException("Not supported yet.");
    }
    
    /**
     * Lookup state bound to one document; with a null document both find methods return null.
     */
    private static class ClientARefVerifierVar implements ARefVerifierVar {
        private final Document dom;

        private ClientARefVerifierVar(Document dom) {
            this.dom = dom;
        }
        
        /**
         * Picks the sorted-index scan when a sortable criteria column was found, else the full
         * linear scan; both yield the value of searchColumnName for each matching row.
         */
        private Iterator<Object> createFindIterator(ArefSnapshotViewObject viewObject, SIndexEntry sindex, String searchColumnName, String[] columnNames, Object[] values) {
            Iterator<Object> rval;
            if (sindex == null) {
                rval = new FindIterator1Obj(viewObject, searchColumnName, columnNames, values);
            } else {
                rval = new FindSIndexIterator1Obj(sindex, viewObject, searchColumnName, columnNames, values);
            }
            return rval;
        }

        /**
         * Row variant: each match is returned as an ArefRow copy of all columns.
         */
        private Iterator<ArefRow> createFindIterator(ArefSnapshotViewObject viewObject, SIndexEntry sindex, String[] columnNames, Object[] values) {
            Iterator<ArefRow> rval;
            if (sindex == null) {
                rval = new FindIteratorN(viewObject, columnNames, values);
            } else {
                rval = new FindSIndexIteratorN(sindex, viewObject, columnNames, values);
            }
            return rval;
        }
        
        /**
         * Returns the first criteria column, in the order given, that the model knows and can sort
         * on, keeping its model index and its position in values. For columns (a, b) where a is
         * unknown and b sortable, the entry is (index of b, "b", 1). A null or empty column list
         * gives null, which means a linear scan. The model comes from the view object for index
         * -1.
         */
        private SIndexEntry findPreferredColumn(ArefSnapshotObject snapshot, String[] columnNames) {
            SIndexEntry rval = null;
            if (columnNames != null && columnNames.length > 0) {
                ArefModel model = snapshot.getViewObject(-1).getModel();
                for (int i = 0; rval == null && i < columnNames.length; ++i) {
                    int index = model.findColumnName(columnNames[i]);
                    if (index != -1 && model.supportSort(index)) {
                        rval = new SIndexEntry(index, columnNames[i], i);
                    }
                }
            }
            return rval;
        }

        @Override
        public Iterator<Object> find(String name, boolean ht, Date time, String searchColumnName, String[] columnNames, Object[] values) {
            if (dom == null) {
                return null;
            }
            Object arefSO;
            if (ht) {
                arefSO = dom.getArefHistorizeSO(name);
                if (time != null) {
                    // With a time, the time is set on the object getCopyInstance returns, not on
                    // the snapshot the document handed back.
                    arefSO = ((ArefHTSnapshotObject)arefSO).getCopyInstance();
                    ((ArefHTSnapshotObject)arefSO).setTime(time);
                }
            } else {
                arefSO = dom.getArefReferenceSO(name);
            }
            SIndexEntry sindex = this.findPreferredColumn((ArefSnapshotObject)arefSO, columnNames);
            // -1 selects the view object used when no sortable column applies.
            int index = sindex != null ? sindex.index:-1;
            ArefSnapshotViewObject viewObject = ((ArefSnapshotObject)arefSO).getViewObject(index);
            return createFindIterator(viewObject, sindex, searchColumnName, columnNames, values);
        }

        @Override
        public Iterator<ArefRow> find(String name, boolean ht, Date time, String[] columnNames, Object[] values) {
            if (dom == null) {
                return null;
            }
            Object arefSO;
            if (ht) {
                arefSO = dom.getArefHistorizeSO(name);
                if (time != null) {
                    arefSO = ((ArefHTSnapshotObject)arefSO).getCopyInstance();
                    ((ArefHTSnapshotObject)arefSO).setTime(time);
                }
            } else {
                arefSO = dom.getArefReferenceSO(name);
            }
            SIndexEntry sindex = this.findPreferredColumn((ArefSnapshotObject) arefSO, columnNames);
            int index = sindex != null ? sindex.index:-1;
            ArefSnapshotViewObject viewObject = ((ArefSnapshotObject)arefSO).getViewObject(index);
            return createFindIterator(viewObject, sindex, columnNames, values);
        }

        @Override
        public boolean contains(String name, boolean ht, Date time, String[] columnNames, Object[] values) {
            // The first criteria column doubles as the search column, so columnNames must hold at
            // least one name; only whether a first match exists is checked.
            Iterator<?> it = find(name, ht, time, columnNames[0], columnNames, values);
            // find gives null without a document
            boolean rval = it != null && it.hasNext();
            closeIterator(it);
            return rval;
        }

        /**
         * Does nothing; contains still calls it after each lookup.
         */
        @Override
        public void closeIterator(Iterator<?> iterator) {
        }
    }

    /**
     * Sortable criteria column: index is its position in the model, and valueIndex is the position
     * of its searched value in values.
     */
    private static class SIndexEntry {
        private final int index;
        private final String columnName;
        private final int valueIndex;

        public SIndexEntry(int index, String columnName, int valueIndex) {
            this.index = index;
            this.columnName = columnName;
            this.valueIndex = valueIndex;
        }
    }

    /**
     * Scans a sorted view. It starts where the searched value of the indexed column would be
     * inserted and stops at the first row that sorts after it. Every row in between is checked
     * against all criteria.
     */
    private static abstract class FindSIndexIterator1<T> extends FindIterator1<T> {
        private SIndexEntry sindex;

        public FindSIndexIterator1(SIndexEntry sindex, ArefSnapshotViewObject viewObject, String searchColumnName, String[] columnNames, Object[] values) {
            super(viewObject, searchColumnName, columnNames, values);
            this.sindex = sindex;
        }

        /**
         * Orders the row's indexed-column value against the searched value. Two nulls are equal,
         * and a null sorts before any non-null. Values that are not Comparable count as equal, so
         * they never end the scan early. Example: a row value of 5 against a searched 3 gives a
         * positive result.
         */
        private int comp(int row) {
            Object val = arefObject.getValueAt(row, sindex.index);
            Object value = values[sindex.valueIndex];
            if (val == null && value == null) {
                return 0;
            } else if (val == null || value == null) {
                return val == null ? -1:1;
            } else {
                if (val instanceof Comparable) {
                    return ((Comparable) val).compareTo(value);
                } else {
                    return 0;
                }
            }
        }
        
        @Override
        protected void init() {
            super.init();
            // A negative position ends the iteration before any row is read; otherwise scanning
            // starts at that row.
            int pos = arefObject.whereInsert(values[sindex.valueIndex], sindex.index);
            if (pos < 0) {
                finished = true;
            } else {
                index = pos;
            }
        }

        @Override
        protected boolean findNext() {
            boolean rval = false;
            while (!rval && index < arefObject.getRowCount()) {
                // Rows sharing the indexed value but failing another criterion are skipped. The
                // first row that sorts past the value ends the search before the row count is
                // reached.
                if (comp(index) > 0) {
                    // pas trouvé
                    return false;
                } else {
                    rval = equalsRow(index);
                    if (!rval) {
                        ++index;
                    }
                }
            }
            return rval;
        }
    }
    
    private static class FindSIndexIterator1Obj extends FindSIndexIterator1<Object> {
        
        public FindSIndexIterator1Obj(SIndexEntry sindex, ArefSnapshotViewObject viewObject, String searchColumnName, String[] columnNames, Object[] values) {
            super(sindex, viewObject, searchColumnName, columnNames, values);
        }
        
        @Override
        protected Object loadValueImpl(int index) {
            return arefObject.getValueAt(index, searchColumnNameIndex);
        }

    }
    
    private static class FindSIndexIteratorN extends FindSIndexIterator1<ArefRow> {
        /**
         * Column name to index map shared by every row this iterator returns; with duplicate names
         * the last index wins.
         */
        private final Map<String,Integer> columnIndex = new HashMap<String,Integer>();
        
        private FindSIndexIteratorN(SIndexEntry sindex, ArefSnapshotViewObject viewObject, String[] columnNames, Object[] values) {
            // No search column is given, since each match is built as a full row.
            super(sindex, viewObject, null, columnNames, values);
            int n = arefObject.getColumnCount();
            for (int i = 0; i < n; ++i) {
                columnIndex.put(arefObject.getColumnName(i), i);
            }
        }

        @Override
        protected ArefRow loadValueImpl(int index) {
            return new RowImpl(arefObject, index, columnIndex);
        }
        
    }

    /**
     * Adds a single search column and keeps the value loaded for the current match until next
     * returns it.
     */
    private static abstract class FindIterator1<T> extends FindIterator<T> {
        protected final int searchColumnNameIndex;
        private T rvalue;

        private FindIterator1(ArefSnapshotViewObject viewObject, String searchColumnName, String[] columnNames, Object[] values) {
            super(viewObject, columnNames, values);
            ArefModel model = viewObject.getModel();
            // A null search column gives -1; FindSIndexIteratorN passes null because it never
            // reads a single column.
            if (searchColumnName != null) {
                searchColumnNameIndex = model.findColumnName(searchColumnName);
            } else {
                searchColumnNameIndex = -1;
            }
        }
        
        protected abstract T loadValueImpl(int index);

        @Override
        protected void loadValue(int index) {
            rvalue = loadValueImpl(index);
        }

        @Override
        protected T getValue() {
            return rvalue;
        }
    }
    
    private static class FindIterator1Obj extends FindIterator1<Object> {

        private FindIterator1Obj(ArefSnapshotViewObject viewObject, String searchColumnName, String[] columnNames, Object[] values) {
            super(viewObject, searchColumnName, columnNames, values);
        }

        @Override
        protected Object loadValueImpl(int index) {
            return arefObject.getValueAt(index, searchColumnNameIndex);
        }
    }

    private static class FindIteratorN extends FindIterator<ArefRow> {
        /**
         * Same name-to-index map as in FindSIndexIteratorN, built once and shared by every
         * returned row.
         */
        private final Map<String,Integer> columnIndex = new HashMap<String,Integer>();
        private ArefRow row;
        
        private FindIteratorN(ArefSnapshotViewObject viewObject, String[] columnNames, Object[] values) {
            super(viewObject, columnNames, values);
            int n = arefObject.getColumnCount();
            for (int i = 0; i < n; ++i) {
                columnIndex.put(arefObject.getColumnName(i), i);
            }
        }

        @Override
        protected void loadValue(int index) {
            row = new RowImpl(arefObject, index, columnIndex);
        }

        @Override
        protected ArefRow getValue() {
            return row;
        }
    }
    
    /**
     * Lazy matching over the view object's rows. The first hasNext runs init, and each hasNext
     * after a next finds and loads the following match, which next hands out. Between calls, index
     * is the next row to test.
     */
    private static abstract class FindIterator<T> implements Iterator<T> {
        protected final ArefSnapshotViewObject viewObject;
        protected final ArefObject arefObject;
        protected final int[] columnNamesIndex;
        protected final Object[] values;
        protected int index = 0;
        /**
         * True while a loaded match, or the end, has not yet been consumed by next.
         */
        protected boolean hasNextCalled = false;
        protected boolean finished = false;
        protected boolean first = true;
        private Runnable readerTask;
        
        private  FindIterator(ArefSnapshotViewObject viewObject, String[] columnNames, Object[] values) {
            this.viewObject = viewObject;
            arefObject = viewObject.getArefObject();
            this.values = values;
            ArefModel model = viewObject.getModel();
            // Null column names give no criteria, so every row matches.
            columnNamesIndex = new int[columnNames != null ? columnNames.length:0]; 
            for (int i = 0; i < columnNamesIndex.length; ++i) {
                columnNamesIndex[i] = model.findColumnName(columnNames[i]);
            }
            readerTask = new ReaderTask();
        }

        protected abstract void loadValue(int index);
        protected abstract T getValue();

        protected boolean eq(Object obj1, Object obj2) {
            return obj1 == null ? obj2 == null:obj1.equals(obj2);
        }

        /**
         * Compares each criteria column with the value at the same position in values, so values
         * must be at least as long as the column list.
         */
        protected boolean equalsRow(int index) {
            for (int i = 0; i < columnNamesIndex.length; ++i) {
                Object value = arefObject.getValueAt(index, this.columnNamesIndex[i]);
                if (!eq(value, this.values[i])) {
                    return false;
                }
            }
            return true;
        }
        
        protected void init() {
        }
        
        protected boolean findNext() {
            boolean rval = false;
            while (!rval && index < arefObject.getRowCount()) {
                rval = equalsRow(index);
                if (!rval) {
                    ++index;
                }
            }
            return rval;
        }
        
        private void doReaderTask() {
            if (findNext()) {
                this.hasNextCalled = true;
                // Post-increment moves past the match, so the next search starts on the following
                // row.
                this.loadValue(index++);
            } else {
                this.hasNextCalled = true;
                finished = true;
            }
        }

        @Override
        public synchronized boolean hasNext() {
            if (first) {
                this.init();
                first = false;
            }
            // Repeated hasNext calls reuse the loaded match instead of skipping ahead.
            if (!finished && !hasNextCalled) {
                readerTask.run();
            }
            return !finished;
        }

        @Override
        public T next() {
            // Calling next without hasNext still runs the search first.
            if (!hasNextCalled) {
                this.hasNext();
            }
            // Past the last match, next throws IllegalStateException rather than
            // NoSuchElementException.
            if (finished) {
                throw new IllegalStateException("The iterator has no more elements");
            }
            hasNextCalled = false;
            return this.getValue();
        }

        @Override
        public void remove() {
            throw new UnsupportedOperationException();
        }
        
        private class ReaderTask implements Runnable {

            @Override
            public void run() {
                doReaderTask();
            }
            
        }
    }

    /**
     * Detached copy of one row: every column value is read at construction, while column names and
     * count still come from the live ArefObject.
     */
    private static class RowImpl implements ArefRow {
        private final ArefObject arefObject;
        private final List<Object> values = new ArrayList<Object>();
        private final Map<String,Integer> columnIndex;

        private RowImpl(ArefObject arefObject, int row, Map<String,Integer> columnIndex) {
            this.arefObject = arefObject;
            int n = arefObject.getColumnCount();
            for (int i = 0; i < n; ++i) {
                values.add(arefObject.getValueAt(row, i));
            }
            this.columnIndex = columnIndex;
        }

        @Override
        public int getColumnCount() {
            return arefObject.getColumnCount();
        }

        @Override
        public String getColumnName(int index) {
            return arefObject.getColumnName(index);
        }

        /**
         * Unknown names give -1; get(String) then passes -1 to List.get, which throws
         * IndexOutOfBoundsException.
         */
        @Override
        public int getColumnIndex(String columnName) {
            int rval = -1;
            Integer val = columnIndex.get(columnName);
            if (val != null) {
                rval = val.intValue();
            }
            return rval;
        }

        @Override
        public Object get(int index) {
            return values.get(index);
        }

        @Override
        public Object get(String columnName) {
            return get(getColumnIndex(columnName));
        }
    }
}
