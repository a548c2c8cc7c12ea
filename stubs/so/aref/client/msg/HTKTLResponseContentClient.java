// Stand-in for the host's so.aref.client.msg.HTKTLResponseContentClient: the changed rows of a snapshot.
package so.aref.client.msg;

import so.aref.ArefFactory;
import so.aref.msg.HTResponseContent;

public class HTKTLResponseContentClient extends HTResponseContent {
    public HTKTLResponseContentClient(ArefFactory factory) {
        this.factory = factory;
    }
}
