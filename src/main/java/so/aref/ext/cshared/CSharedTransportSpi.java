/*
 * Sends cache requests to the server over the current ConnectionToServer and turns the replies
 * back into response objects. Each load method returns null when there is no connection or no
 * usable reply. Info requests travel as a ServerEvent, while table info and content travel as
 * serialised bytes.
 */
package so.aref.ext.cshared;

import java.io.IOException;
import java.rmi.RemoteException;
import java.util.logging.Level;
import java.util.logging.Logger;

import so.aref.ArefFactory;
import so.aref.msg.AbstractResponseContent;
import so.aref.msg.InfoRequest;
import so.aref.msg.InfoResponse;
import so.aref.msg.RequestContent;
import so.aref.msg.RequestTableInfo;
import so.aref.msg.ResponseContent;
import so.aref.msg.ResponseTableInfo;
import so.aref.msg.ResponseTableInfoImpl;
import so.kernel.core.ConnectionToServer;
import so.kernel.core.DataSet;
import so.kernel.core.Document;
import so.kernel.core.aref.spi.TransportSpi;
import so.kernel.core.events.ServerEvent;
import so.kernel.core.exceptions.ServerTemporaryOutException;

public class CSharedTransportSpi implements TransportSpi {

	public InfoResponse loadInfoSpi(InfoRequest request, Object name,
			int shortcutId, int eventId) throws RemoteException,
			ServerTemporaryOutException {
		// The request is wrapped in a DataSet that serves as the event source.
		DataSet source = new DataSet();
		source.tryToSetContent(request);
		ServerEvent se = new ServerEvent(source, eventId);
		ConnectionToServer connection = ConnectionToServer.getConnection();
		if (connection != null) {
			se = connection.applyEvent(name, shortcutId, se);
			// Only a consumed event counts; its source DataSet then holds the InfoResponse.
			if (se != null && se.isConsumed()) {
				DataSet destination = (DataSet) se.getSource();
				if (destination == null)
					return null;
				else
					return (InfoResponse) destination.getContent();
			}
		}
		return null;
	}

	public Integer getEventId(Document document, Object eventName) {
		// Always throws UnsupportedOperationException.
		throw new UnsupportedOperationException("Not supported yet.");
	}

	public ResponseTableInfo loadTableInfo(RequestTableInfo request)
			throws RemoteException, ServerTemporaryOutException {
		try {
			ConnectionToServer connection = ConnectionToServer.getConnection();
			if (connection == null) {
				return null;
			}
			byte[] rByte = connection.loadTableInfo(request.writeObject());
			// A null or empty reply means no table info; an IOException is printed and also yields
			// null.
			if (rByte != null && rByte.length > 0) {
				return ResponseTableInfoImpl.getInstance(rByte);
			}
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}

	}

	public ResponseContent loadObject(RequestContent request,
			ArefFactory factory) throws RemoteException,
			ServerTemporaryOutException {
		ConnectionToServer connection = ConnectionToServer.getConnection();
		if (connection != null) {
			byte[] rByte = connection.loadTableContent(request.writeObject());
			// The factory is passed to the deserialiser; a failed read is logged and gives null.
			if (rByte != null && rByte.length > 0) {
				try {
					return AbstractResponseContent.getInstance(rByte, factory);
				} catch (IOException ex) {
					Logger.getLogger(CSharedTransportSpi.class.getName()).log(
							Level.SEVERE, null, ex);
					return null;
				}
			}
		}
		return null;
	}
}
