// Stand-in for the host's so.kernel.core.ConnectionToServer: the current connection, here to the ArefServer stand-in.
package so.kernel.core;

import so.aref.server.ArefServer;
import so.kernel.core.events.ServerEvent;

public class ConnectionToServer {
    private static volatile ConnectionToServer connection;
    private final ArefServer server;

    public ConnectionToServer(ArefServer server) {
        this.server = server;
    }

    public static ConnectionToServer getConnection() {
        return connection;
    }

    /** null: no connection. */
    public static void setConnection(ConnectionToServer c) {
        connection = c;
    }

    public byte[] loadTableInfo(byte[] request) {
        return server.loadTableInfo(request);
    }

    public byte[] loadTableContent(byte[] request) {
        return server.loadTableContent(request);
    }

    public ServerEvent applyEvent(Object name, int shortcutId, ServerEvent event) {
        return server.applyEvent(event);
    }
}
