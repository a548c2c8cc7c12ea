// Stand-in for the host's so.aref.db.HTDBFactory: adapters over one snapshot's view.
package so.aref.db;

public class HTDBFactory extends DBFactory {
    private static final HTDBFactory instance = new HTDBFactory();

    public static HTDBFactory getInstance() {
        return instance;
    }

    boolean accepts(FSDataTableView view) {
        return view instanceof HTFSTableView;
    }
}
