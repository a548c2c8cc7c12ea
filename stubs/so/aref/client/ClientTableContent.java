// Stand-in for the host's so.aref.client.ClientTableContent: a content checked against the server.
package so.aref.client;

public interface ClientTableContent {
    void check();

    boolean isChecked();
}
