/*
 * Shared setup for the cshared tests. Before each test it points aref.cache.dir at a fresh
 * temporary folder, creates a new ArefServer, installs it as the global connection and creates a
 * CSharedCacheSpi. After the test it clears the connection again. Subclasses define tables on the
 * server, read content through the SPI with a transport that counts rows, and compare the rows as
 * strings.
 */
package so.aref.ext.cshared;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

import so.aref.ArefFactory;
import so.aref.ArefObject;
import so.aref.TableContent;
import so.aref.msg.RequestContent;
import so.aref.msg.ResponseContent;
import so.aref.server.ArefServer;
import so.kernel.core.ConnectionToServer;
import so.kernel.core.exceptions.ServerTemporaryOutException;

/** A server stand-in with a connection, a cache folder of its own, and the plug-in's cache and transport. */
public abstract class CacheTestBase {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    protected ArefServer server;
    protected CSharedCacheSpi spi;
    /**
     * JUnit 4 makes a new instance per test, so each test gets its own counter. lastRows carries
     * over between calls within one test.
     */
    protected final CountingTransport transport = new CountingTransport();

    /** Counts the rows of the last content answer. */
    protected static class CountingTransport extends CSharedTransportSpi {
        /**
         * Stays -1 until the first content load. After that it holds the element count of the last
         * answer, and 0 when that answer was null.
         */
        int lastRows = -1;

        @Override
        public ResponseContent loadObject(RequestContent request, ArefFactory factory)
                throws RemoteException, ServerTemporaryOutException {
            ResponseContent rc = super.loadObject(request, factory);
            lastRows = 0;
            // A null answer leaves the iterator null, so the loop ends at once with a count of 0.
            for (Iterator<?> it = rc == null ? null : rc.elements(); it != null && it.hasNext(); it.next()) {
                lastRows++;
            }
            return rc;
        }
    }

    @Before
    public void startServer() throws Exception {
        // Set before the SPI is created. ReferenceTableTest finds its cache file under this
        // folder's root.
        System.setProperty("aref.cache.dir", folder.getRoot().getPath());
        server = new ArefServer();
        ConnectionToServer.setConnection(new ConnectionToServer(server));
        spi = new CSharedCacheSpi();
    }

    @After
    public void dropConnection() {
        // Cleared so one test's server does not leak into the next test's lookups.
        ConnectionToServer.setConnection(null);
    }

    /**
     * Midnight UTC with a 1-based month; for example day(2020, 1, 1) is 1577836800000 ms.
     */
    protected static Date day(int year, int month, int day) {
        return new Date(java.time.LocalDate.of(year, month, day).atStartOfDay(java.time.ZoneOffset.UTC)
                .toInstant().toEpochMilli());
    }

    /** Each row as its values joined by '|'. */
    protected static List<String> rows(ArefObject ao) {
        List<String> rows = new ArrayList<String>();
        for (int r = 0; r < ao.getRowCount(); r++) {
            StringBuilder sb = new StringBuilder();
            for (int c = 0; c < ao.getColumnCount(); c++) {
                sb.append(c == 0 ? "" : "|").append(ao.getValueAt(r, c));
            }
            rows.add(sb.toString());
        }
        return rows;
    }

    /**
     * Loads through the SPI with the counting transport, then renders rows sorted by sortColumn.
     */
    protected List<String> content(Number id, boolean historized, Date time, int sortColumn) throws Exception {
        TableContent tc = spi.getTableContent(id, historized, time, transport);
        return rows(tc.getArefObject(sortColumn));
    }
}
