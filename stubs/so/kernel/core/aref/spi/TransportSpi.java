// Stand-in for the host's so.kernel.core.aref.spi.TransportSpi: how the cache reaches the server.
package so.kernel.core.aref.spi;

import java.rmi.RemoteException;

import so.aref.ArefFactory;
import so.aref.msg.InfoRequest;
import so.aref.msg.InfoResponse;
import so.aref.msg.RequestContent;
import so.aref.msg.RequestTableInfo;
import so.aref.msg.ResponseContent;
import so.aref.msg.ResponseTableInfo;
import so.kernel.core.exceptions.ServerTemporaryOutException;

public interface TransportSpi {
    InfoResponse loadInfoSpi(InfoRequest request, Object name, int shortcutId, int eventId)
            throws RemoteException, ServerTemporaryOutException;

    ResponseTableInfo loadTableInfo(RequestTableInfo request) throws RemoteException, ServerTemporaryOutException;

    ResponseContent loadObject(RequestContent request, ArefFactory factory)
            throws RemoteException, ServerTemporaryOutException;
}
