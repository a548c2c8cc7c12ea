// Stand-in for the host's so.util.Mutex: a readers/writer lock.
package so.util;

import java.util.concurrent.locks.ReentrantReadWriteLock;

public class Mutex {
    private final ReentrantReadWriteLock lock = new ReentrantReadWriteLock();

    public void enterReader() {
        lock.readLock().lock();
    }

    public void leaveReader() {
        lock.readLock().unlock();
    }

    public void enterWriter() {
        lock.writeLock().lock();
    }

    public void leaveWriter() {
        lock.writeLock().unlock();
    }
}
