// Stand-in for the host's so.aref.db.RefDBFactory: adapters over a reference table's view.
package so.aref.db;

public class RefDBFactory extends DBFactory {
    private static final RefDBFactory instance = new RefDBFactory();

    public static RefDBFactory getInstance() {
        return instance;
    }

    boolean accepts(FSDataTableView view) {
        return !(view instanceof HTFSTableView);
    }
}
