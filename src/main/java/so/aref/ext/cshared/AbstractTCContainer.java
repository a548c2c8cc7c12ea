package so.aref.ext.cshared;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import so.aref.db.FSTable;
import so.aref.ext.cache.AbstractCacheTCContainer;
import so.aref.ext.cache.CacheTable;

public abstract class AbstractTCContainer extends AbstractCacheTCContainer {
    private boolean loaded = false;
    private final AtomicBoolean loading = new AtomicBoolean(false);
    private final Lock lock = new ReentrantLock();
    private final Condition waitLoading = lock.newCondition();

    protected AbstractTCContainer(CacheTable table) {
        super(table);
    }

    protected abstract void load();

    /**
     * Only the first caller runs load(); concurrent callers block until loaded is set. If load()
     * throws, loading stays true and loaded stays false, so waiting callers never wake.
     */
    protected final void loadIfNecessary() {
        if (loaded) {
            return;
        }
        if (loading.compareAndSet(false, true)) {
            load();
            // loaded is set before signalAll so that woken waiters see it when they recheck the
            // while condition under the lock.
            loaded = true;
            lock.lock();
            try {
                waitLoading.signalAll();
            } finally {
                lock.unlock();
            }
        } else {
            // wait ...
            lock.lock();
            try {
                // The loop guards against spurious wakeups and against a signal that arrives
                // before this thread starts waiting.
                while (!loaded) {
                    waitLoading.awaitUninterruptibly();
                }
            } finally {
                lock.unlock();
            }
        }
    }

    @Override
    public String getBaseName() {
        return table.getName();
    }

    @Override
    public FSTable getFSTable() {
        // The table passed to the constructor must be a CSharedTable, or this cast fails.
        return ((CSharedTable)table).getFsTable();
    }
}
