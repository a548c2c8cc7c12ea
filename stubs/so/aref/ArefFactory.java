// Stand-in for the host's so.aref.ArefFactory: makes the contents and rows that a response is read into.
package so.aref;

import so.aref.msg.ResponseContent;

public interface ArefFactory {
    TableRow getTableRow();

    ResponseContent getRefResponseContent();

    ResponseContent getHTResponseContent();

    ResponseContent getRefKTLResponseContent();

    ResponseContent getHTKTLResponseContent();
}
