/*
 * Builds an in-memory ArefServer with a plain currency table 1 and a historized VAT table 2
 * (snapshots at 2020-01-01 and 2024-01-01), installs it as the process-wide connection, then reads
 * both tables through the cshared cache and transport, queries them through the document's
 * verifier, and prints each result. The connection is set before any content, lookup or info
 * request is made.
 */
package so.aref.ext.cshared;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;

import so.aref.ArefObject;
import so.aref.ArefRow;
import so.aref.msg.InfoRequest;
import so.aref.msg.InfoResponse;
import so.aref.server.ArefServer;
import so.kernel.core.ARefVerifier;
import so.kernel.core.ConnectionToServer;
import so.kernel.core.Document;

/**
 * The host's part: the server stand-in gets a reference and a historized table, the plug-in's
 * three entry points are created, and what they give is printed.
 */
public class Example {
    public static void main(String[] args) throws Exception {
        // SimpleDateFormat parses in the JVM's default time zone, so these dates are local
        // midnights, unlike the UTC days the tests use.
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        ArefServer server = new ArefServer();
        server.defineTable(1, false, 0, new String[] {"CODE", "NAME", "RATE"}, new int[] {1, 1, 2}, 1, 0);
        server.putRow(1, null, "USD", "US dollar", 1.08);
        server.putRow(1, null, "CZK", "Czech koruna", 25.3);
        server.putRow(1, null, "GBP", "Pound sterling", 0.85);
        server.defineTable(2, true, 10, new String[] {"CATEGORY", "VAT"}, new int[] {1, 2}, 1, 0);
        // Each snapshot is added before rows are put at its date. The 2024 snapshot restates only
        // food, and HistorizedTableTest expects books to keep VAT 10 at later dates.
        server.addSnapshot(2, day.parse("2020-01-01"));
        server.putRow(2, day.parse("2020-01-01"), "food", 15);
        server.putRow(2, day.parse("2020-01-01"), "books", 10);
        server.addSnapshot(2, day.parse("2024-01-01"));
        server.putRow(2, day.parse("2024-01-01"), "food", 12);
        // Process-wide connection; the cache, transport and verifier below run against this
        // server.
        ConnectionToServer.setConnection(new ConnectionToServer(server));

        CSharedCacheSpi spi = new CSharedCacheSpi();
        CSharedTransportSpi transport = new CSharedTransportSpi();
        Document document = new Document(spi, transport);
        document.addAref("currency", 1);
        document.addAref("vat", 2);
        ARefVerifier verifier = new CSharedARefVerifier().getVerifier(document);

        System.out.println("Reference table 1 sorted by NAME:");
        // Sorted by column 1 (NAME), this prints Czech koruna, Pound sterling, US dollar.
        print(spi.getTableContent(1, false, null, transport).getArefObject(1));
        // 2022-06-01 falls in the 2020 snapshot and gives food 15; 2025-06-01 falls in the 2024
        // one and gives food 12, with books 10 both times.
        for (String date : new String[] {"2022-06-01", "2025-06-01"}) {
            System.out.println("Historized table 2 at " + date + ":");
            print(spi.getTableContent(2, true, day.parse(date), transport).getArefObject(0));
        }
        System.out.println("contains CODE=GBP: " + verifier.contains("currency", false, null,
                new String[] {"CODE"}, new Object[] {"GBP"}));
        // With a search column, find yields that column's values for the matching rows. next() is
        // called without hasNext(), relying on a match.
        Iterator<Object> names = verifier.find("currency", false, null, "NAME", new String[] {"CODE"},
                new Object[] {"CZK"});
        System.out.println("find NAME where CODE=CZK: " + names.next());
        // 2021-03-01 lies in the 2020 snapshot, so VAT is 15.
        Iterator<ArefRow> rows = verifier.find("vat", true, day.parse("2021-03-01"), new String[] {"CATEGORY"},
                new Object[] {"food"});
        System.out.println("find VAT where CATEGORY=food at 2021-03-01: " + rows.next().get("VAT"));
        // Gives null with no connection or an unknown table (LookupTest). Here both are present,
        // so the dereferences below hold.
        InfoResponse info = transport.loadInfoSpi(new InfoRequest(1), "currency", 0, 1);
        System.out.println("InfoResponse for table 1: timestamp " + info.getTimestamp().getTime()
                + ", hash of " + info.getHash().length + " bytes");
    }

    /**
     * One output line per row, each cell as name=value, in the order the ArefObject keeps.
     */
    private static void print(ArefObject rows) {
        for (int r = 0; r < rows.getRowCount(); r++) {
            StringBuilder line = new StringBuilder(" ");
            for (int c = 0; c < rows.getColumnCount(); c++) {
                line.append(' ').append(rows.getColumnName(c)).append('=').append(rows.getValueAt(r, c));
            }
            System.out.println(line);
        }
    }
}
