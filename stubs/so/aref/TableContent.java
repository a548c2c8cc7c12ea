// Stand-in for the host's so.aref.TableContent: a table's rows at one time.
package so.aref;

import java.util.Date;

import so.aref.msg.ResponseContent;

public interface TableContent {
    Date getModifiedTime();

    boolean setContent(ResponseContent response);

    ArefObject getArefObject(int sortColumn);
}
