// Part of the stand-ins for the host's so.aref.db.transaction: what a Transaction runs on.
package so.aref.db.transaction;

import so.util.Mutex;

public interface TransactionTarget {
    Mutex getMutex();

    boolean startTransaction();

    boolean commitTransaction();

    void rollbackTransaction();

    void commited();

    void rollbacked();
}
