// Stand-in for the host's so.aref.client.msg.RefKTLResponseContentClient: the changed rows of a reference table.
package so.aref.client.msg;

import so.aref.ArefFactory;
import so.aref.msg.RefResponseContent;

public class RefKTLResponseContentClient extends RefResponseContent {
    public RefKTLResponseContentClient(ArefFactory factory) {
        this.factory = factory;
    }
}
