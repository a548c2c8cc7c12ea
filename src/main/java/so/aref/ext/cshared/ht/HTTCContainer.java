/*
 * Keeps, for one historized shared table, the map from date intervals to stored snapshots and the
 * HTSnapshot contents built for them. A lookup by date loads the interval map when needed, finds
 * the snapshot under the read lock, and gets its HTSnapshot from the lazy map. A refresh can come
 * from a RefreshContent or from a commit on the wrapped snapshots view. It collects the stored
 * intervals that overlap each changed interval, rebuilds the map from the table view when the
 * change is local, and resets the affected contents. Removal drops a content from both maps and
 * deletes its snapshot in a transaction.
 */
package so.aref.ext.cshared.ht;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.logging.Level;
import java.util.logging.Logger;

import so.aref.DIMap;
import so.aref.DITreeMap;
import so.aref.DateInterval;
import so.aref.TableContent;
import so.aref.TableDef;
import so.aref.db.FSSnapshotsTableView;
import so.aref.db.FSTable;
import so.aref.db.HTFSTableView;
import so.aref.db.Snapshot;
import so.aref.db.transaction.Transaction;
import so.aref.ext.cache.CacheTableContent;
import so.aref.ext.cshared.AbstractTCContainer;
import so.aref.ext.cshared.CSharedTable;
import so.aref.msg.RefreshContent;
import so.kernel.core.aref.spi.TransportSpi;
import so.util.Mutex;
import so.util.concurrent.Builder;
import so.util.concurrent.LazyConcurrentSkipListMap;
import so.util.concurrent.LazyMap;

/**
 * Holds the snapshot contents of one historized table. snapshots maps intervals to snapshots and
 * is guarded by lock. htSnapshots creates one HTSnapshot per snapshot on demand, keyed by snapshot
 * id.
 */
public class HTTCContainer extends AbstractTCContainer {
     private final DIMap<Snapshot> snapshots = new DITreeMap<Snapshot>();
     private final LazyMap<Snapshot, HTSnapshot> htSnapshots =
                     new LazyConcurrentSkipListMap<Snapshot, HTSnapshot>(new Builder<Snapshot, HTSnapshot>() {
                 @Override
                 public HTSnapshot make(final Snapshot sh) throws Exception {
                    return new HTSnapshot(HTTCContainer.this, sh);
                 }

            },
            new Comparator<Snapshot>() {

                @Override
                public int compare(Snapshot o1, Snapshot o2) {
                    int firstVal = o1.getId();
                    int secondVal = o2.getId();
                    // Two Snapshot objects with the same id count as one key and so share one
                    // HTSnapshot. Comparing explicitly instead of subtracting avoids int overflow
                    // for ids of opposite sign.
                    return firstVal < secondVal ? -1 : (firstVal == secondVal ? 0 : 1);
              }

          });
    private final ReadWriteLock lock = new ReentrantReadWriteLock();

    public HTTCContainer(CSharedTable table) {
        super(table);
    }

    @Override
    protected void load() {
         // When isPossibleToLoad is false, snapshots is left as it was.
         if(isPossibleToLoad()){
           final FSTable fsTable = getFSTable();
           FSSnapshotsTableView snapshotsTableView = (FSSnapshotsTableView)fsTable.getTableView();
           final SortedMap<DateInterval, Snapshot> intervals = snapshotsTableView.getIntervals();
           addAll(intervals, snapshots);
         }
    }

    /**
     * Copies under the write lock, so readers holding the read lock never see a half-filled map.
     * Existing keys are overwritten and nothing is removed.
     */
    private <V> void addAll(Map<DateInterval, V> src, DIMap<V> dest){
       lock.writeLock().lock();
       try{
           final Iterator<Map.Entry<DateInterval, V>> it = src.entrySet().iterator();
           Map.Entry<DateInterval, V> entry;
           while(it.hasNext()){
             entry = it.next();
             dest.put(entry.getKey(), entry.getValue());
           }
       }finally{
        lock.writeLock().unlock();
       }
    }

    public CacheTableContent get(final Date snapshotDate) {
        // Runs before the read lock is taken, because a ReentrantReadWriteLock cannot upgrade a
        // held read lock to the write lock that load uses.
        loadIfNecessary();
        final Snapshot sh;
        lock.readLock().lock();
        try{
         sh = snapshots.get(DateInterval.dateToDateIntervalFrom(snapshotDate));
        }finally{
          lock.readLock().unlock();
        }
        if(sh != null){
          // Runs outside the lock, and the lazy map's builder calls the Snapshot constructor when
          // it has no entry for sh.
          return htSnapshots.getAndCreateIfAbsent(sh);
        }
        return null;
    }

    protected CacheTableContent getAndCreateIfAbsent(final Date snapshotDate) {
       try{
          CacheTableContent rval = get(snapshotDate);
          if(rval != null){
            return rval;
          }
          // With no stored snapshot for the date, this returns a new HTSnapshot that is not in
          // either map. It joins them only if its setContent later finds the snapshot and calls
          // register.
          return new HTSnapshot(this, snapshotDate);
        }catch(IOException ex){
           // An IOException from the constructor is logged and becomes a null result.
           Logger.getLogger(HTTCContainer.class.getName()).log(Level.SEVERE, null, ex);
           return null;
        }
    }

    public FSSnapshotsTableView getSnapshotsTableView() {
        // Returns the view wrapped so that its commited also refreshes this container, or null
        // when the table has no view.
        FSTable fsTable = ((CSharedTable)table).getFsTable();
        FSSnapshotsTableView snapshotsTableView = (FSSnapshotsTableView)fsTable.getTableView();
        if(snapshotsTableView == null){
            return null;
        }
        return new FSSnapshotsTableViewImpl(snapshotsTableView);
    }

    private void removeImpl(HTSnapshot sh) {
        final Snapshot snapshot = sh.getSnapshot();
        final FSSnapshotsTableView snapshotsTableView = getSnapshotsTableView();
        // Deletes the stored snapshot by id inside a Transaction, and process returns true only
        // when deleteSnapshot succeeds.
        Transaction<FSSnapshotsTableView> transaction = new Transaction<FSSnapshotsTableView>(snapshotsTableView) {

            @Override
            protected Boolean process(FSSnapshotsTableView tableView) {
                boolean error = !tableView.deleteSnapshot(snapshot.getId());
                return !error;

            }
        };
        transaction.run();
    }

    private void remove(Snapshot sh){
       lock.writeLock().lock();
       try{
        final Iterator<Map.Entry<DateInterval, Snapshot>> it = snapshots.entrySet().iterator();
        Map.Entry<DateInterval, Snapshot> entry;
        while(it.hasNext()){
           entry = it.next();
           // Matching goes by id rather than by interval key, so the entry is found even if the
           // Snapshot's interval differs from its key, and only the first match is removed.
           if(entry.getValue().getId() == sh.getId()){
             it.remove();
             break;
           }
        }
       }finally{
          lock.writeLock().unlock();
       }

    }

    public void remove(TableContent tc) {
        // A content that is not an HTSnapshot makes this cast throw ClassCastException.
        final HTSnapshot httc = (HTSnapshot)tc;
        final Snapshot sh = httc.getSnapshot();
        // The interval entry is removed and the stored snapshot deleted only when
        // htSnapshots.remove(sh, httc) returns true.
        if(htSnapshots.remove(sh, httc)){
          remove(sh);
          removeImpl(httc);
          return;
        }
    }

    void register(Snapshot snapshot, HTSnapshot sh) {
        // A null snapshot, as setContent passes when no interval matched, is ignored.
        if(snapshot != null){
          lock.writeLock().lock();
          try{
            snapshots.put(snapshot.getInterval(), snapshot);
          }finally{
             lock.writeLock().unlock();
          }
          // Any HTSnapshot already held under a snapshot with the same id is replaced.
          htSnapshots.put(snapshot, sh);
        }
    }

    private <V> Set<Map.Entry<DateInterval, V>> findNeededToBeRefreshed(DIMap<V> elements, final DateInterval di){
       // Narrows the map to entries from the tail view at di's start, cut by the head view at its
       // end. With a null end the tail is kept whole, so an open-ended change reaches every later
       // snapshot.
       DIMap<V> sub = elements.tailDIMap(di.getStart());
       final Date end = di.getEnd();
       if(end != null){
          sub = sub.headDIMap(end);
       }
       return sub.entrySet();
    }

    private <V> boolean sameInterval(Set<Map.Entry<DateInterval, V>> intervals, DateInterval di){
       // Returns true only for exactly one entry whose key equals di. No entries, two entries, or
       // one entry with another interval all give false.
       if(intervals.size() == 1){
         final Iterator<Map.Entry<DateInterval, V>> it = intervals.iterator();
         final Map.Entry<DateInterval, V> entry = it.next();
         if(di.equals(entry.getKey())){
           return true;
         }
       }
       return false;
    }

   private <S, D> void refresh(Set<Map.Entry<S, Snapshot>> toRefresh, Set<Map.Entry<D, Snapshot>> changeIntervals, TransportSpi transporter){
        final List<HTSnapshot> htsnapshots = new ArrayList<HTSnapshot>();
        // Entries whose snapshot has no HTSnapshot are skipped, since there is no content to
        // reset.
        for(Map.Entry<?, Snapshot> entry : toRefresh){
            final Snapshot sh =  entry.getValue();
            final HTSnapshot htSnapshot = htSnapshots.get(sh);
            if(htSnapshot != null){
                htsnapshots.add(htSnapshot);
            }
        }
        // a local change (no transporter) reloads the snapshot intervals from the table view
        if(transporter == null){
            final FSTable fsTable = getFSTable();
            final FSSnapshotsTableView snapshotsTableView = (FSSnapshotsTableView)fsTable.getTableView();
            final SortedMap<DateInterval, Snapshot> intervals = snapshotsTableView.getIntervals();
            lock.writeLock().lock();
            try{
              // Clearing before putAll drops intervals that no longer exist in the view, whereas
              // load only adds.
              snapshots.clear();
              snapshots.putAll(intervals);
            }finally{
                lock.writeLock().unlock();
            }
        }
       // Contents are reset after the map is rebuilt, so their next setContent resolves against
       // the new records by id.
       for(HTSnapshot sh : htsnapshots){
                sh.reset();
       }
    }

    /**
     * Map.Entry equality depends on key and value, so an entry reached from two overlapping
     * intervals is kept only once.
     */
    private <K, V> void addAll(Set<Map.Entry<K, V>> src, Set<Map.Entry<K, V>> dest){
       final Iterator<Map.Entry<K, V>> it = src.iterator();
       while(it.hasNext()){
            dest.add(it.next());
       }
    }
    
    public void refresh(RefreshContent rc, TransportSpi transporter) {
       // Runs one refresh at a time on this container. findNeededToBeRefreshed reads snapshots
       // under the read lock.
       synchronized(this){
        final Iterator<DateInterval> it = rc.getIntervals();
        final Set<Map.Entry<DateInterval, Snapshot>> toRefresh = new HashSet<Map.Entry<DateInterval, Snapshot>>();
        final Set<Map.Entry<DateInterval, Snapshot>> changeIntervals = new HashSet<Map.Entry<DateInterval, Snapshot>>();
        DateInterval di;
        lock.readLock().lock();
        try{
         while(it.hasNext()){
           di = it.next();
           final Set<Map.Entry<DateInterval, Snapshot>> intervals = findNeededToBeRefreshed(snapshots, di);
           // An interval that matches exactly one stored interval counts as unchanged, and any
           // other result also goes to changeIntervals. Every hit goes to toRefresh.
           if(!sameInterval(intervals, di)){
                addAll(intervals, changeIntervals);
           }
          addAll(intervals, toRefresh);
         }
        }finally{
          lock.readLock().unlock();
        }
        if(!toRefresh.isEmpty()){
           // Called after the read lock is released but still inside the monitor, because refresh
           // may take the write lock.
           refresh(toRefresh, changeIntervals, transporter);
        }
       }
    }

    /**
     * Delegates every call to the wrapped view, and only commited adds work by refreshing the
     * container after a commit.
     */
    private class FSSnapshotsTableViewImpl  implements FSSnapshotsTableView{
        private final FSSnapshotsTableView snapshotsTableView;
        
        public FSSnapshotsTableViewImpl(final FSSnapshotsTableView snapshotsTableView) {
            this.snapshotsTableView = snapshotsTableView;
        }

        @Override
        public Set<DateInterval> getDateIntervals() {
            return snapshotsTableView.getDateIntervals();
        }

        @Override
        public SortedMap<DateInterval, Snapshot> getIntervals() {
            return snapshotsTableView.getIntervals();
        }

        @Override
        public HTFSTableView getNowSnapshotTable() {
            return snapshotsTableView.getNowSnapshotTable();
        }

        @Override
        public HTFSTableView getSnapshotTable(Date date) {
           return snapshotsTableView.getSnapshotTable(date);
        }

        @Override
        public Snapshot insertSnapshot(DateInterval interval, Date timestamp) {
            return snapshotsTableView.insertSnapshot(interval, timestamp);
        }

        @Override
        public boolean updateSnapshot(int id, DateInterval interval, Date timestamp) {
            return snapshotsTableView.updateSnapshot(id, interval, timestamp);
        }

        @Override
        public boolean deleteSnapshot(int id) {
           return snapshotsTableView.deleteSnapshot(id);
        }

        @Override
        public void reset() {
          snapshotsTableView.reset();
        }

        @Override
        public TableDef getTableDef() {
           return snapshotsTableView.getTableDef();
        }

        @Override
        public FSTable getFSTable() {
            return snapshotsTableView.getFSTable();
        }

        @Override
        public String getName() {
           return snapshotsTableView.getName();
        }

        @Override
        public boolean startTransaction() {
            return snapshotsTableView.startTransaction();
        }

        @Override
        public boolean commitTransaction() {
            return snapshotsTableView.commitTransaction();
        }

        @Override
        public void rollbackTransaction() {
            snapshotsTableView.rollbackTransaction();
        }

        @Override
        public Mutex getMutex() {
            return snapshotsTableView.getMutex();
        }

        @Override
        public Snapshot getSnapshot(int sid) {
            return snapshotsTableView.getSnapshot(sid);
        }

        @Override
        public void commited() {
            // The wrapped view commits first, so the intervals read next reflect the committed
            // state.
            snapshotsTableView.commited();
            final Set<DateInterval> intervals = snapshotsTableView.getDateIntervals();
            final Set<Map.Entry<DateInterval, Snapshot>> toRefresh = new HashSet<Map.Entry<DateInterval, Snapshot>>();
            final Set<Map.Entry<DateInterval, Snapshot>> changeIntervals = new HashSet<Map.Entry<DateInterval, Snapshot>>();
            // Collects in the same way as refresh(RefreshContent, TransportSpi), but over every
            // interval of the view.
            HTTCContainer.this.lock.readLock().lock();
            try{
              for(DateInterval di : intervals){
                final Set<Map.Entry<DateInterval, Snapshot>> toBeRefresh = HTTCContainer.this.findNeededToBeRefreshed(HTTCContainer.this.snapshots, di);
                if(!HTTCContainer.this.sameInterval(toBeRefresh, di)){
                    HTTCContainer.this.addAll(toBeRefresh, changeIntervals);
                }
                HTTCContainer.this.addAll(toBeRefresh, toRefresh);
              }
            }finally{
              HTTCContainer.this.lock.readLock().unlock();
            }

            if(!toRefresh.isEmpty()){
                // A null transporter marks the change as local, so refresh also rebuilds snapshots
                // from the table view.
                HTTCContainer.this.refresh(toRefresh, changeIntervals, null);
            }
        }

        @Override
        public void rollbacked() {
            snapshotsTableView.rollbacked();
        }

    }
}
