// Stand-in for the host's so.aref.ht.HTTableContent: the content of one snapshot interval.
package so.aref.ht;

import so.aref.DateInterval;
import so.aref.TableContent;

public interface HTTableContent extends TableContent {
    DateInterval getDateInterval();
}
