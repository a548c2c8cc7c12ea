/*
 * Tests historized table 2 (CATEGORY, VAT) with snapshots from 2020-01-01 and 2024-01-01. It
 * covers picking the snapshot by date, refresh notices that reset or extend cached snapshots,
 * interval edits committed through transactions, cutting stored intervals around a server
 * interval, refresh notices running alongside commits, and AbstractTCContainer.loadIfNecessary
 * under concurrent callers. Most tests call defineVat first and load one date, so that the cached
 * CSharedTable and its snapshot view exist.
 */
package so.aref.ext.cshared;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

import so.aref.DateInterval;
import so.aref.TableContent;
import so.aref.client.ClientTableContent;
import so.aref.db.FSSnapshotsTableView;
import so.aref.db.Snapshot;
import so.aref.db.transaction.Transaction;
import so.aref.ext.cache.CacheTable;
import so.aref.ext.cache.CacheTableContent;
import so.aref.ext.cshared.ht.HTSnapshot;
import so.aref.msg.AbstractResponseContent;
import so.aref.msg.HTResponseContent;
import so.aref.msg.RefreshContent;
import so.kernel.core.aref.spi.TransportSpi;
import so.util.calendar.DateValue;

public class HistorizedTableTest extends CacheTestBase {
    private final Date first = day(2020, 1, 1);
    private final Date second = day(2024, 1, 1);

    /**
     * The 2024 snapshot puts only food, yet later dates are expected to show books 10 as well. The
     * diType argument lets a test choose the request time form.
     */
    private void defineVat(int diType) {
        server.defineTable(2, true, diType, new String[] {"CATEGORY", "VAT"}, new int[] {1, 2}, 1, 0);
        server.addSnapshot(2, first);
        server.putRow(2, first, "food", 15);
        server.putRow(2, first, "books", 10);
        server.addSnapshot(2, second);
        server.putRow(2, second, "food", 12);
    }

    private CSharedTable table() {
        return (CSharedTable) spi.getTable(2);
    }

    @Test
    public void eachDateGivesItsSnapshotsRowsAlsoAfterTheServerCutsACachedOne() throws Exception {
        defineVat(10);
        // 2022-06-01 lies in [2020, 2024) and gives food 15; 2025-06-01 lies in the snapshot from
        // 2024 and gives food 12.
        assertEquals(Arrays.asList("books|10", "food|15"), content(2, true, day(2022, 6, 1), 0));
        assertEquals(Arrays.asList("books|10", "food|12"), content(2, true, day(2025, 6, 1), 0));
        // A date inside an already cached snapshot's interval is answered by the table directly,
        // as an HTSnapshot.
        assertTrue(table().getTableContent(day(2021, 1, 1)) instanceof HTSnapshot);

        Date third = day(2026, 1, 1);
        server.addSnapshot(2, third);
        server.putRow(2, third, "books", 5);
        // The notice's interval starts at the new snapshot with a null end. Afterwards 2026 shows
        // books 5, the older dates keep their rows, and the view holds three intervals, one per
        // loaded snapshot.
        spi.refresh(2, new RefreshContent(new DateInterval(10, third, null)), transport);
        assertEquals(Arrays.asList("books|5", "food|12"), content(2, true, day(2026, 6, 1), 0));
        assertEquals(Arrays.asList("books|10", "food|12"), content(2, true, day(2025, 6, 1), 0));
        assertEquals(Arrays.asList("books|10", "food|15"), content(2, true, day(2022, 6, 1), 0));
        assertEquals(3, table().getSnapshotsTableView().getDateIntervals().size());
    }

    @Test
    public void aTableOfDIType11SendsTheTimeAsADateValue() throws Exception {
        defineVat(11);
        assertEquals(Arrays.asList("books|10", "food|15"), content(2, true, day(2022, 6, 1), 0));
        // With DI type 11 the content request carries its time as a DateValue rather than a plain
        // Date.
        assertTrue(spi.getContentRequest(2, day(2022, 6, 1)).getTime() instanceof DateValue);
    }

    @Test
    public void aRefreshNoticeResetsTheSnapshotAndTheNextUseSyncsItAgain() throws Exception {
        defineVat(10);
        Date time = day(2022, 6, 1);
        TableContent tc = spi.getTableContent(2, true, time, transport);
        server.putRow(2, first, "food", 14);
        // The notice covers [first, second), the snapshot tc was loaded from. It only marks tc
        // unchecked.
        spi.refresh(2, new RefreshContent(new DateInterval(10, first, second)), transport);
        assertFalse(((ClientTableContent) tc).isChecked());
        // The same object comes back and is synced in place. lastRows 1 shows that only the
        // changed food row was sent.
        assertSame(tc, spi.getTableContent(2, true, time, transport));
        assertEquals(Arrays.asList("books|10", "food|14"), rows(tc.getArefObject(0)));
        assertEquals(1, transport.lastRows);
    }

    @Test
    public void aCommittedIntervalChangeRefreshesTheContainerAndRemoveDropsASnapshot() throws Exception {
        defineVat(10);
        TableContent tc = spi.getTableContent(2, true, day(2022, 6, 1), transport);
        // Only the 2020 snapshot is cached at this point, so this is its entry.
        final Snapshot sh = table().getSnapshotsTableView().getIntervals().values().iterator().next();
        final DateInterval moved = new DateInterval(10, day(2019, 1, 1), second);
        // The committed transaction moves that interval's start back to 2019. After that,
        // 2019-06-01 maps to the same content, which is marked unchecked for a resync.
        assertTrue(new Transaction<FSSnapshotsTableView>(table().getSnapshotsTableView()) {
            @Override
            protected Boolean process(FSSnapshotsTableView view) {
                return view.updateSnapshot(sh.getId(), moved, sh.getTimestamp());
            }
        }.run());
        assertSame(tc, table().getTableContent(day(2019, 6, 1)));
        assertFalse(((ClientTableContent) tc).isChecked());

        ((CacheTable) table()).remove(tc);
        assertNull(table().getTableContent(day(2019, 6, 1)));
        assertTrue(table().getSnapshotsTableView().getDateIntervals().isEmpty());
    }

    /** Stored [1,5) [6,7) [7,10), the server's [3,8) at 5: cut, deleted, cut, and the new one inserted. */
    @Test
    public void modifyIntervalsCutsTheStoredIntervalsAroundTheServersOne() throws Exception {
        defineVat(10);
        spi.getTableContent(2, true, day(2022, 6, 1), transport);
        CSharedTable table = table();
        FSSnapshotsTableView view = table.getSnapshotsTableView();
        // Deletes the loaded snapshot so only the three intervals inserted below remain.
        view.deleteSnapshot(view.getIntervals().values().iterator().next().getId());
        view.insertSnapshot(new DateInterval(10, day(2000, 1, 1), day(2000, 1, 5)), null);
        view.insertSnapshot(new DateInterval(10, day(2000, 1, 6), day(2000, 1, 7)), null);
        view.insertSnapshot(new DateInterval(10, day(2000, 1, 7), day(2000, 1, 10)), null);
        DateInterval server = new DateInterval(10, day(2000, 1, 3), day(2000, 1, 8));

        // Hand-built HT answer: the type byte, the server's interval, a timestamp and an int 0, in
        // the order getInstance reads them.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeByte(AbstractResponseContent.HT);
            out.writeObject(server);
            out.writeObject(new Date());
            out.writeInt(0);
        }
        HTResponseContent response = (HTResponseContent) AbstractResponseContent.getInstance(bytes.toByteArray(),
                spi.getArefFactory(2));
        // A null first argument is accepted here.
        assertTrue(spi.isModifiedIntervals(null, response));
        assertTrue(spi.modifyIntervals(table, response, day(2000, 1, 5)) instanceof HTSnapshot);

        Set<DateInterval> intervals = table.getSnapshotsTableView().getDateIntervals();
        // Expected result: [1,5) is cut to [1,3); [6,7) lies inside [3,8) and is deleted; [7,10)
        // is cut to [8,10); the server's [3,8) is added. The list follows the set's iteration
        // order, which puts [3,8) last.
        assertEquals(new ArrayList<DateInterval>(Arrays.asList(new DateInterval(10, day(2000, 1, 1), day(2000, 1, 3)),
                new DateInterval(10, day(2000, 1, 8), day(2000, 1, 10)), server)), new ArrayList<DateInterval>(intervals));
    }

    /** Refresh notices and committed transactions over many snapshots, in two threads at once. */
    @Test
    public void refreshNoticesAndCommitsRunTogetherOverManySnapshots() throws Exception {
        defineVat(10);
        spi.getTableContent(2, true, day(2022, 6, 1), transport);
        final FSSnapshotsTableView view = table().getSnapshotsTableView();
        // 300 disjoint one-millisecond intervals [2i, 2i+1) near the epoch. With the loaded
        // snapshot that makes the 301 checked at the end.
        for (int i = 0; i < 300; i++) {
            view.insertSnapshot(new DateInterval(10, new Date(i * 2L), new Date(i * 2L + 1)), null);
        }
        // From the epoch with no end, so every interval is covered. A null transport is passed
        // throughout.
        final RefreshContent all = new RefreshContent(new DateInterval(10, new Date(0), null));
        spi.refresh(2, all, null);
        final AtomicInteger failures = new AtomicInteger();
        // Two hundred empty commits run while the main thread keeps sending refresh notices. Any
        // RuntimeException on either side is counted, and the count must stay 0 with no interval
        // gained or lost.
        Thread commits = new Thread(() -> {
            try {
                for (int i = 0; i < 200; i++) {
                    new Transaction<FSSnapshotsTableView>(view) {
                        @Override
                        protected Boolean process(FSSnapshotsTableView target) {
                            return Boolean.TRUE;
                        }
                    }.run();
                }
            } catch (RuntimeException ex) {
                failures.incrementAndGet();
            }
        });
        commits.start();
        try {
            while (commits.isAlive()) {
                spi.refresh(2, all, null);
            }
        } catch (RuntimeException ex) {
            failures.incrementAndGet();
        }
        commits.join();
        assertEquals(0, failures.get());
        assertEquals(301, table().getSnapshotsTableView().getDateIntervals().size());
    }

    /**
     * Only load is real. The other members are no-ops, because the tests exercise loadIfNecessary
     * alone.
     */
    private static AbstractTCContainer container(final Runnable load) {
        return new AbstractTCContainer(null) {
            @Override
            protected void load() {
                load.run();
            }

            public CacheTableContent get(Date date) {
                return null;
            }

            protected CacheTableContent getAndCreateIfAbsent(Date date) {
                return null;
            }

            public void remove(TableContent tc) {
            }

            public void refresh(RefreshContent rc, TransportSpi transport) {
            }
        };
    }

    /** Eight callers at once; the number of them whose call threw, or -1 when one is still waiting. */
    private static int loadConcurrently(final AbstractTCContainer container) throws InterruptedException {
        final AtomicInteger failures = new AtomicInteger();
        // Eight callers; if any is still blocked after 5 seconds the result is -1. The threads are
        // daemons so a blocked one cannot keep the JVM alive.
        final CountDownLatch done = new CountDownLatch(8);
        for (int i = 0; i < 8; i++) {
            Thread caller = new Thread(() -> {
                try {
                    container.loadIfNecessary();
                } catch (IllegalStateException ex) {
                    failures.incrementAndGet();
                }
                done.countDown();
            });
            caller.setDaemon(true);
            caller.start();
        }
        return done.await(5, java.util.concurrent.TimeUnit.SECONDS) ? failures.get() : -1;
    }

    private static void pause() {
        try {
            Thread.sleep(100);
        } catch (InterruptedException ex) {
            // Turned into the same exception that loadConcurrently counts as a failure.
            throw new IllegalStateException(ex);
        }
    }

    @Test
    public void loadIfNecessaryLoadsOnceUnderConcurrentCallers() throws Exception {
        final AtomicInteger loads = new AtomicInteger();
        // The 100 ms pause keeps the first load running while the other callers arrive. All eight
        // must return without error after exactly one load.
        assertEquals(0, loadConcurrently(container(() -> {
            loads.incrementAndGet();
            pause();
        })));
        assertEquals(1, loads.get());
    }

    @Test
    public void aFailedLoadWakesTheWaitingCallersAndOneOfThemLoadsAgain() throws Exception {
        final AtomicInteger loads = new AtomicInteger();
        // The first load throws after its pause, so exactly one caller fails. A waiting caller
        // then loads again and succeeds, making two loads in total.
        assertEquals(1, loadConcurrently(container(() -> {
            pause();
            if (loads.incrementAndGet() == 1) {
                throw new IllegalStateException("first load fails");
            }
        })));
        assertEquals(2, loads.get());
    }
}
