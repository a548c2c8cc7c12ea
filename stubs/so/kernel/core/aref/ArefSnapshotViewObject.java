// Stand-in for the host's so.kernel.core.aref.ArefSnapshotViewObject: a table's model and sorted rows.
package so.kernel.core.aref;

import so.aref.ArefObject;

public class ArefSnapshotViewObject {
    private final ArefModel model;
    private final ArefObject arefObject;

    public ArefSnapshotViewObject(ArefModel model, ArefObject arefObject) {
        this.model = model;
        this.arefObject = arefObject;
    }

    public ArefModel getModel() {
        return model;
    }

    public ArefObject getArefObject() {
        return arefObject;
    }
}
