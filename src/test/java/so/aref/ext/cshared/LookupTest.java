/*
 * Tests the verifier's find and contains over reference table 1, bound as money, and historized
 * table 2, bound as vat, plus info requests through the transport. bind defines both tables, binds
 * the names on a Document backed by the test's SPI and transport, and takes the verifier from it.
 * Lookups are checked on sortable and non-sortable columns, on values below every row, on null
 * values, on several columns at once and at dates in either snapshot.
 */
package so.aref.ext.cshared;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.junit.Test;

import so.aref.ArefRow;
import so.aref.msg.InfoRequest;
import so.aref.msg.InfoResponse;
import so.kernel.core.ARefVerifier;
import so.kernel.core.ConnectionToServer;
import so.kernel.core.Document;

public class LookupTest extends CacheTestBase {
    private Document document;
    private ARefVerifier verifier;

    /** ID and REGION are sortable, NAME is not. */
    private void bind() {
        // This call passes one more trailing argument than the one for table 2. Row 4 has a null
        // REGION, which later tests search for.
        server.defineTable(1, false, 0, new String[] {"ID", "REGION", "NAME"}, new int[] {2, 1, 1}, 1, 0, 1);
        server.putRow(1, null, 1, "EU", "Euro");
        server.putRow(1, null, 2, "US", "Dollar");
        server.putRow(1, null, 3, "EU", "Koruna");
        server.putRow(1, null, 4, null, "Gold");
        server.defineTable(2, true, 10, new String[] {"CATEGORY", "VAT"}, new int[] {1, 2}, 1);
        server.addSnapshot(2, day(2020, 1, 1));
        server.putRow(2, day(2020, 1, 1), "food", 15);
        server.addSnapshot(2, day(2024, 1, 1));
        server.putRow(2, day(2024, 1, 1), "food", 12);
        document = new Document(spi, transport);
        document.addAref("money", 1);
        document.addAref("vat", 2);
        verifier = new CSharedARefVerifier().getVerifier(document);
    }

    /**
     * Returns the search column's values for every money row whose columns equal the values,
     * without a time since the table is not historized.
     */
    private List<Object> find(String search, String[] columns, Object... values) {
        List<Object> found = new ArrayList<Object>();
        for (Iterator<Object> it = verifier.find("money", false, null, search, columns, values); it.hasNext();) {
            found.add(it.next());
        }
        return found;
    }

    @Test
    public void findAndContainsGiveEveryMatchingRowAndNoOther() throws Exception {
        bind();
        // EU matches IDs 1 and 3, giving Euro then Koruna.
        assertEquals(Arrays.asList("Euro", "Koruna"), find("NAME", new String[] {"REGION"}, "EU"));
        // NAME is not sortable, yet the search still finds the row.
        assertEquals(Arrays.asList((Object) 2), find("ID", new String[] {"NAME"}, "Dollar"));
        Iterator<ArefRow> rows = verifier.find("money", false, null, new String[] {"REGION"}, new Object[] {"US"});
        ArefRow row = rows.next();
        assertEquals("Dollar", row.get("NAME"));
        assertEquals(2, row.get("ID"));
        assertFalse(rows.hasNext());
        assertTrue(verifier.contains("money", false, null, new String[] {"NAME"}, new Object[] {"Gold"}));
        assertFalse(verifier.contains("money", false, null, new String[] {"NAME"}, new Object[] {"Silver"}));

        Iterator<ArefRow> vat = verifier.find("vat", true, day(2022, 6, 1), new String[] {"CATEGORY"},
                new Object[] {"food"});
        // 2022-06-01 lies in the 2020 snapshot (15); 2025-06-01 lies in the 2024 snapshot (12).
        assertEquals(15, vat.next().get("VAT"));
        vat = verifier.find("vat", true, day(2025, 6, 1), new String[] {"CATEGORY"}, new Object[] {"food"});
        assertEquals(12, vat.next().get("VAT"));
        assertTrue(verifier.contains("vat", true, day(2022, 6, 1), new String[] {"CATEGORY", "VAT"},
                new Object[] {"food", 15}));
        // A dated find leaves the document's stored time for vat at null.
        assertNull(document.getArefHistorizeSO("vat").getTime());
        // Without a document, contains answers false instead of throwing.
        assertFalse(new CSharedARefVerifier().getVerifier((Document) null).contains("money", false, null,
                new String[] {"NAME"}, new Object[] {"Gold"}));
    }

    @Test
    public void theSortedViewFindsNothingBeforeEveryRowAndNullsFirst() throws Exception {
        bind();
        // ID 0 is below the smallest ID, 1, so the sorted lookup finds nothing.
        assertEquals(Arrays.asList(), find("NAME", new String[] {"ID"}, 0));
        assertFalse(verifier.contains("money", false, null, new String[] {"ID"}, new Object[] {0}));
        // A null REGION matches only the Gold row, ID 4.
        assertEquals(Arrays.asList("Gold"), find("NAME", new String[] {"REGION"}, (Object) null));
        assertEquals(Arrays.asList((Object) 4), find("ID", new String[] {"REGION"}, (Object) null));
    }

    @Test
    public void aSearchOnSeveralColumnsUsesTheSecondWhenOnlyItIsSortable() throws Exception {
        bind();
        // NAME is not sortable but REGION is. Koruna with EU gives ID 3, while Koruna with US
        // gives nothing, so every given column must match.
        assertEquals(Arrays.asList((Object) 3), find("ID", new String[] {"NAME", "REGION"}, "Koruna", "EU"));
        assertEquals(Arrays.asList(), find("ID", new String[] {"NAME", "REGION"}, "Koruna", "US"));
    }

    @Test
    public void anInfoRequestGivesTheServersAnswerOrNull() throws Exception {
        bind();
        // Loaded first so the cached table has a hash and timestamp to compare with the answer.
        spi.getTableContent(1, false, null, transport);
        CSharedTable table = (CSharedTable) spi.getTable(1);
        InfoResponse info = transport.loadInfoSpi(new InfoRequest(1), "money", 0, 7);
        assertArrayEquals(table.getHash(), info.getHash());
        assertEquals(table.getTableTimestamp(), info.getTimestamp());
        // An unknown table id gives null, and so does any request once the connection is cleared.
        assertNull(transport.loadInfoSpi(new InfoRequest(99), "none", 0, 7));
        ConnectionToServer.setConnection(null);
        assertNull(transport.loadInfoSpi(new InfoRequest(1), "money", 0, 7));
    }
}
