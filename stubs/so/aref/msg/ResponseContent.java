// Stand-in for the host's so.aref.msg.ResponseContent: the rows the server sent, and its timestamp.
package so.aref.msg;

import java.util.Date;
import java.util.Iterator;

import so.aref.TableRow;

public interface ResponseContent {
    Date getTimestamp();

    Iterator<TableRow> elements();
}
