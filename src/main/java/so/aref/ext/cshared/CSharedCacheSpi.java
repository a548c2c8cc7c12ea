/*
 * Builds table-info and content requests for cshared tables and applies snapshot intervals from
 * historized server replies. Requests carry the local timestamp, the hash and, for historized
 * content, the snapshot interval. isModifiedIntervals compares a reply's interval with the local
 * content. modifyIntervals rewrites the stored snapshot intervals in one transaction, then
 * re-creates content for the requested time.
 */
package so.aref.ext.cshared;

import java.util.Date;
import java.util.Iterator;
import java.util.Set;
import java.util.SortedMap;
import java.util.SortedSet;

import so.aref.ArefFactory;
import so.aref.DISet;
import so.aref.DITreeSet;
import so.aref.DateInterval;
import so.aref.TableContent;
import so.aref.db.FSSnapshotsTableView;
import so.aref.db.Snapshot;
import so.aref.db.transaction.Transaction;
import so.aref.ext.cache.AbstractCacheSpi;
import so.aref.ext.cache.CacheTable;
import so.aref.ext.cshared.ht.HTSnapshot;
import so.aref.ht.HTTableContent;
import so.aref.msg.HTResponseContent;
import so.aref.msg.RequestContent;
import so.aref.msg.RequestTableInfo;
import so.util.calendar.DateValue;

public class CSharedCacheSpi extends AbstractCacheSpi {
	public CSharedCacheSpi() {
        super( new CSharedTables() );
	}

	/**
	 * Throws IllegalStateException when no table exists for id.
	 */
	public ArefFactory getArefFactory(Number id) {
		CSharedTable table = (CSharedTable) getTable(id);
		if ( table == null )
			throw new IllegalStateException("There is no table for " + id);
		return table.getArefFactory();
	}

    public RequestTableInfo getTableInfoRequestSpi(Number id, boolean historized) {
        CSharedTable table = (CSharedTable) getTable(id);
        Date timestamp = null;
        byte[] hash = null;
        // Timestamp and hash are sent only when the table exists and its historization matches the
        // requested one; otherwise both stay null.
        if ( table != null && table.isHistorize() == historized ) {
        	timestamp = table.getTableTimestamp();
        	hash = table.getHash();
        }
        return new RequestTableInfo( timestamp, id, hash, historized );
    }
    public RequestContent getContentRequest(Number id, Date time) {
		CSharedTable table = (CSharedTable) getTable(id);
        if ( table == null )
            throw new IllegalStateException("There is no table for " + id);
        Date timestamp = null;
        // Content valid at time; its modified time becomes the request timestamp, which stays null
        // when there is no content.
        TableContent tc = table.getTableContent( time );
		if (tc!=null)
			timestamp = tc.getModifiedTime();
		// For historized tables with DI type 11 the time is replaced by a DateValue holding the
		// same milliseconds.
		if (table.isHistorize() && table.getTableDef().getDIType() == 11) {
			//konvertuju date na DV
			time = new DateValue( time.getTime() );
		}
    	// Historized tables with content also send that snapshot's interval; the cast assumes such
    	// content is an HTSnapshot.
    	if ( table.isHistorize() && tc != null )
    		return new RequestContent( timestamp, id, table.isHistorize(), time, ((HTSnapshot)tc).getDateInterval() );
    	else
    		return new RequestContent( timestamp, id, table.isHistorize(), time );
    }

    @Override
	protected boolean isModifiedIntervals(TableContent tc, HTResponseContent htResponse) {
		// Missing local content counts as modified; otherwise the server and local intervals are
		// compared with equals.
		boolean rval = (tc == null);
		if ( !rval ) {
			DateInterval srvDi = htResponse.getSnapshotInterval();
			HTTableContent httc = (HTTableContent)tc;
			DateInterval di = httc.getDateInterval();
			rval = !srvDi.equals( di );
		}
		return rval;
	}

	@Override
	protected TableContent modifyIntervals(CacheTable table, HTResponseContent htResponse, final Date time) {
		// Content is re-created only when every database change succeeded; otherwise null is
		// returned.
		TableContent rval = null;
		//Modifikuju intervaly
		if ( modifyIntervalsImpl( (CSharedTable) table , htResponse, time) )
			rval = table.createTableContent( time );
		return rval;
	}

	/**
	 * Modifikuju intervaly v db podle informace v DateInterval ze zpravy.
	 * Ostatni intervaly v mem cache, ktere mohou byt dotcene jsou o tento interval
	 * orizle nebo smazany.
	 */
	private boolean modifyIntervalsImpl(CSharedTable table, final HTResponseContent htResponse, final Date time) {
		FSSnapshotsTableView snapshotsTableView = table.getSnapshotsTableView();
		final SortedMap<DateInterval, Snapshot> snapshots = snapshotsTableView.getIntervals();
		Set<DateInterval> intervals = snapshotsTableView.getDateIntervals();
		DISet sortedIntervals = new DITreeSet();
		sortedIntervals.addAll( intervals );
		final DateInterval shInterval = htResponse.getSnapshotInterval();
		DISet subIntervals;
		// Candidates start at the response start and, when the response has an end, stop there; an
		// open end keeps the whole tail.
		subIntervals = sortedIntervals.tailDISet( shInterval.getStart() );
		if ( shInterval.getEnd() != null ) {
			subIntervals = subIntervals.headDISet( shInterval.getEnd() );
		}		
		final SortedSet<DateInterval> subInterval = subIntervals;
		// All updates, deletes and the insert run in one Transaction on the view, which stops at
		// the first failed call; its result is returned.
		Transaction<FSSnapshotsTableView> transaction = new Transaction<FSSnapshotsTableView>(snapshotsTableView) {
			@Override
			protected Boolean process(FSSnapshotsTableView tableView) {
				boolean error = false;
				boolean inserted = false;
				DateInterval timeDi = DateInterval.getTempFrom( time );
				for (Iterator<DateInterval> it = subInterval.iterator(); !error && it.hasNext();) {
					DateInterval di = it.next();
					Date diEnd = di.getEnd();
					Date end = shInterval.getEnd();
					Snapshot sh = snapshots.get(di);
					// A stored interval matching the one built from time takes the server interval
					// and timestamp, and no insert follows.
					if ( di.compareTo(timeDi) == 0 ) {
						error = !tableView.updateSnapshot( sh.getId(), shInterval, htResponse.getTimestamp() );
						inserted = true;
						continue;
					}
					// An interval that starts earlier is cut to end at the response start and
					// keeps its old timestamp, e.g. 1-5 against a response of 3-8 becomes 1-3.
					if ( di.getStart().before( shInterval.getStart() ) ) {
						//Musis zkratit konec intervalu
						DateInterval ndi = new DateInterval( di.getType(), di.getStart(), shInterval.getStart() );
						error = !tableView.updateSnapshot( sh.getId(), ndi, sh.getTimestamp() );
						continue;
					}
					// An open or later-ending interval keeps only its part after a bounded
					// response end, e.g. 5-10 against 3-8 becomes 8-10; one starting at or after
					// that end is left untouched.
					if ( (diEnd == null && end != null) || (diEnd != null && end != null && diEnd.after( end )) ) {
						//Musis zkratit zacatek intervalu
						if ( di.getStart().before( end ) ) {
							DateInterval ndi = new DateInterval( di.getType(), shInterval.getEnd(), di.getEnd() );
							error = !tableView.updateSnapshot( sh.getId(), ndi, sh.getTimestamp() );
						}
						continue;
					}
					//Interval je cely prekryty, musis ho smazat
					error  = !tableView.deleteSnapshot( sh.getId() );
				}
				// Without a match the response interval is inserted as a new snapshot; a null id
				// from insertSnapshot counts as failure.
				if ( !error && !inserted ) {
					error = tableView.insertSnapshot( shInterval, htResponse.getTimestamp() ) == null;
				}
				return Boolean.valueOf( !error );
			}
		};
		return transaction.run();
	}

}
