/*
 * Tests the cache for plain reference tables. It covers the first load writing cache file AREF1
 * with the server's definition, refusing an unknown DI type, syncing only the changes after a
 * refresh notice, starting again from the cache files with and without a server, rebuilding after
 * a structure change, the factory refusing the other kind of content, hash comparison, and info
 * requests for the kind that is not cached.
 */
package so.aref.ext.cshared;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;

import so.aref.TableContent;
import so.aref.TableDef;
import so.aref.client.ClientTableContent;
import so.aref.ext.cshared.ref.RefCSharedTableDef;
import so.aref.msg.RefreshContent;
import so.aref.msg.RequestTableInfo;
import so.kernel.core.ConnectionToServer;

public class ReferenceTableTest extends CacheTestBase {
    private void defineCurrencies() {
        // The definition test below expects NAME (column 1) to be sortable and RATE (column 2)
        // not.
        server.defineTable(1, false, 0, new String[] {"CODE", "NAME", "RATE"}, new int[] {1, 1, 2}, 1, 0, 1);
        server.putRow(1, null, "USD", "US dollar", 1.08);
        server.putRow(1, null, "CZK", "Czech koruna", 25.3);
        server.putRow(1, null, "GBP", "Pound sterling", 0.85);
    }

    @Test
    public void firstUseCreatesTheCacheFileWithTheServersDefinition() throws Exception {
        defineCurrencies();
        // Sorted by CODE: CZK, GBP, USD.
        assertEquals(Arrays.asList("CZK|Czech koruna|25.3", "GBP|Pound sterling|0.85", "USD|US dollar|1.08"),
                content(1, false, null, 0));
        // The cache file is named AREF plus the table id, directly under the aref.cache.dir
        // folder.
        assertTrue(new File(folder.getRoot(), "AREF1").isFile());
        TableDef def = spi.getTable(1).getTableDef();
        assertTrue(def instanceof RefCSharedTableDef);
        assertEquals(1, def.getKeysCount());
        assertEquals("RATE", def.getColumnName(2));
        assertTrue(def.isSortable(1));
        assertFalse(def.isSortable(2));
    }

    @Test
    public void aHistorizedDefinitionWithAnUnknownDITypeIsRefused() throws Exception {
        // DI type 13 is refused with a message naming it, while 10 and 11 are accepted elsewhere.
        server.defineTable(2, true, 13, new String[] {"K", "V"}, new int[] {1, 1}, 1);
        try {
            spi.getTableContent(2, true, day(2024, 1, 1), transport);
            fail("DI type 13 accepted");
        } catch (IllegalArgumentException expected) {
            assertTrue(expected.getMessage().contains("13"));
        }
    }

    @Test
    public void aSyncAfterARefreshNoticeBringsOnlyTheChanges() throws Exception {
        defineCurrencies();
        content(1, false, null, 0);
        server.putRow(1, null, "EUR", "Euro", 1.0);
        server.putRow(1, null, "USD", "Dollar", 1.1);
        server.deleteRow(1, null, "GBP");
        // With no refresh notice, checked content is served as it is, so the new EUR row does not
        // appear.
        assertEquals("checked content is not synced again", 3, content(1, false, null, 0).size());

        spi.refresh(1, new RefreshContent(), transport);
        // Sorted by NAME: Czech koruna, Dollar, Euro, with GBP gone. The answer carried three
        // elements for the three changed codes EUR, USD and GBP.
        assertEquals(Arrays.asList("CZK|Czech koruna|25.3", "USD|Dollar|1.1", "EUR|Euro|1.0"),
                content(1, false, null, 1));
        assertEquals(3, transport.lastRows);

        // With no server change since the last sync, a second notice leads to an empty answer, and
        // the content is checked again.
        spi.refresh(1, new RefreshContent(), transport);
        TableContent tc = spi.getTableContent(1, false, null, transport);
        assertEquals(0, transport.lastRows);
        assertTrue(((ClientTableContent) tc).isChecked());
        assertEquals(Arrays.asList("CZK|Czech koruna|25.3", "EUR|Euro|1.0", "USD|Dollar|1.1"),
                rows(tc.getArefObject(0)));
    }

    @Test
    public void aNewStartServesTheCacheFilesAndSyncsOnlyTheChanges() throws Exception {
        defineCurrencies();
        content(1, false, null, 0);
        CSharedTable cached = (CSharedTable) spi.getTable(1);
        server.putRow(1, null, "CZK", "Koruna", 25.0);

        // A fresh SPI reads the cache file, and its info request carries the cached timestamp and
        // hash. Only the changed CZK row is transferred (lastRows 1).
        spi = new CSharedCacheSpi();
        RequestTableInfo request = spi.getTableInfoRequestSpi(1, false);
        assertEquals(cached.getTableTimestamp(), request.getTimestamp());
        assertArrayEquals(cached.getHash(), request.getHash());
        assertEquals(Arrays.asList("CZK|Koruna|25.0", "GBP|Pound sterling|0.85", "USD|US dollar|1.08"),
                content(1, false, null, 0));
        assertEquals(1, transport.lastRows);

        // With no connection, a fresh SPI still serves the rows from the cache file.
        ConnectionToServer.setConnection(null);
        spi = new CSharedCacheSpi();
        assertEquals(Arrays.asList("CZK|Koruna|25.0", "GBP|Pound sterling|0.85", "USD|US dollar|1.08"),
                content(1, false, null, 0));
    }

    @Test
    public void aStructureChangeRebuildsTheCachedTable() throws Exception {
        defineCurrencies();
        content(1, false, null, 0);
        CSharedTable old = (CSharedTable) spi.getTable(1);
        // Redefining table 1 with a SYMBOL column drops the old rows. The SPI builds a new
        // CSharedTable, which a later start also serves offline.
        server.defineTable(1, false, 0, new String[] {"CODE", "NAME", "RATE", "SYMBOL"}, new int[] {1, 1, 2, 1}, 1, 0);
        server.putRow(1, null, "EUR", "Euro", 1.0, "E");

        assertEquals(Arrays.asList("EUR|Euro|1.0|E"), content(1, false, null, 0));
        assertNotSame(old, spi.getTable(1));
        assertEquals("SYMBOL", spi.getTable(1).getTableDef().getColumnName(3));
        spi = new CSharedCacheSpi();
        ConnectionToServer.setConnection(null);
        assertEquals(Arrays.asList("EUR|Euro|1.0|E"), content(1, false, null, 0));
    }

    @Test
    public void theArefFactoryRefusesContentOfTheOtherKind() throws Exception {
        defineCurrencies();
        server.defineTable(2, true, 10, new String[] {"K", "V"}, new int[] {1, 1}, 1);
        spi.getTableContent(1, false, null, transport);
        spi.getTableContent(2, true, day(2024, 1, 1), transport);
        // One factory per table kind. Each getter for the other kind throws
        // UnsupportedOperationException.
        CSharedArefFactory ref = new CSharedArefFactory((CSharedTable) spi.getTable(1));
        CSharedArefFactory ht = new CSharedArefFactory((CSharedTable) spi.getTable(2));
        assertNotNull(ref.getRefKTLResponseContent());
        assertNotNull(ht.getHTKTLResponseContent());
        for (Runnable wrong : new Runnable[] {ref::getHTResponseContent, ref::getHTKTLResponseContent,
                ht::getRefResponseContent, ht::getRefKTLResponseContent}) {
            try {
                wrong.run();
                fail("content of the other kind made");
            } catch (UnsupportedOperationException expected) {
            }
        }
    }

    @Test
    public void compareHashTreatsNullsAndContents() throws Exception {
        defineCurrencies();
        spi.getTableContent(1, false, null, transport);
        CSharedTable table = (CSharedTable) spi.getTable(1);
        // Equal contents in a cloned array give true; a different array or null gives false. A
        // freshly created empty table equals null but not {1}.
        assertTrue(table.compareHash(table.getHash().clone()));
        assertFalse(table.compareHash(new byte[] {1}));
        assertFalse(table.compareHash(null));
        CSharedTable empty = new CSharedTables().createCacheFile(9, false);
        assertTrue(empty.compareHash(null));
        assertFalse(empty.compareHash(new byte[] {1}));
    }

    @Test
    public void theInfoRequestCarriesNoCachedStateForTheOtherKind() throws Exception {
        defineCurrencies();
        spi.getTableContent(1, false, null, transport);
        // Only the reference kind of table 1 is cached, so the historized request carries neither
        // timestamp nor hash.
        RequestTableInfo other = spi.getTableInfoRequestSpi(1, true);
        assertNull(other.getTimestamp());
        assertNull(other.getHash());
        assertNotNull(spi.getTableInfoRequestSpi(1, false).getHash());
    }
}
