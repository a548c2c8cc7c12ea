package so.aref.ext.cshared;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import so.aref.db.FSTable;
import so.aref.ext.cache.AbstractCacheTCContainer;
import so.aref.ext.cache.CacheTable;

public abstract class AbstractTCContainer extends AbstractCacheTCContainer {
    private volatile boolean loaded = false;
    private final AtomicBoolean loading = new AtomicBoolean(false);
    private final Lock lock = new ReentrantLock();
    private final Condition waitLoading = lock.newCondition();

    protected AbstractTCContainer(CacheTable table) {
        super(table);
    }

    protected abstract void load();

    /**
     * Only the first caller runs load(); concurrent callers block until loaded is set. If load()
     * throws, loading is cleared and the waiting callers wake and try to load again.
     */
    protected final void loadIfNecessary() {
        if (loaded) {
            return;
        }
        if (loading.compareAndSet(false, true)) {
            try {
                load();
                // loaded is set before signalAll so that woken waiters see it when they recheck the
                // while condition under the lock.
                loaded = true;
            } finally {
                // cleared when load() threw, so that a waiting or later caller loads again
                loading.set(loaded);
                lock.lock();
                try {
                    waitLoading.signalAll();
                } finally {
                    lock.unlock();
                }
            }
        } else {
            // wait ...
            lock.lock();
            try {
                // The loop guards against spurious wakeups and against a signal that arrives
                // before this thread starts waiting.
                while (!loaded && loading.get()) {
                    waitLoading.awaitUninterruptibly();
                }
            } finally {
                lock.unlock();
            }
            if (!loaded) {
                loadIfNecessary();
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
