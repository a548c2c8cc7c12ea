// Stand-in for the host's so.aref.db.transaction.Transaction: one unit of work on a cache file.
package so.aref.db.transaction;

import so.util.Mutex;

public abstract class Transaction<T extends TransactionTarget> {
    private final T target;

    public Transaction(T target) {
        this.target = target;
    }

    /** TRUE commits, FALSE rolls back, null rolls back and still counts as success. */
    protected abstract Boolean process(T target);

    public boolean run() {
        Mutex mutex = target.getMutex();
        mutex.enterWriter();
        try {
            if (!target.startTransaction()) {
                return false;
            }
            Boolean result;
            try {
                result = process(target);
            } catch (RuntimeException | Error ex) {
                target.rollbackTransaction();
                target.rollbacked();
                throw ex;
            }
            if (Boolean.TRUE.equals(result) && target.commitTransaction()) {
                target.commited();
                return true;
            }
            target.rollbackTransaction();
            target.rollbacked();
            return result == null;
        } finally {
            mutex.leaveWriter();
        }
    }
}
