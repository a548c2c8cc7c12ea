// Stand-in for the host's so.aref.EmptyArefObject: a view with the table's columns and no rows.
package so.aref;

import java.util.Collections;

import so.aref.mem.MemArefObject;

public class EmptyArefObject extends MemArefObject {
    public EmptyArefObject(int sortType, TableDef def) {
        super(def, Collections.<Object[]>emptyList());
    }
}
