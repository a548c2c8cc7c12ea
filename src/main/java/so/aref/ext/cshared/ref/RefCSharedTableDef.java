package so.aref.ext.cshared.ref;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import so.aref.ext.cshared.CSharedTableDef;

public class RefCSharedTableDef extends CSharedTableDef {

    //serialization

    protected void readObjectImpl(DataInputStream dis) throws IOException {
        // The flag written first marks the stream kind; true means a stream written for a historized
        // definition, which this reference definition refuses.
        boolean historized = dis.readBoolean();
        if (historized) {
            throw new IOException("Wrong stream. The stream is not for reference");
        }
    }

    protected void writeObjectImpl(DataOutputStream dos) throws IOException {
        // Always false so that readObjectImpl accepts the stream written here.
        dos.writeBoolean(false);
    }

    protected void setDIType(int diType) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Reference tables keep no history, so this is always false.
     */
    public boolean isHistorized() {
        return false;
    }

    public int getDIType() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

}
