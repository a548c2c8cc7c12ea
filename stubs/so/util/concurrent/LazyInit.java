// Stand-in for the host's so.util.concurrent.LazyInit: a value built once, on first use.
package so.util.concurrent;

import java.util.concurrent.Callable;

public class LazyInit<T> {
    private final Callable<T> callable;
    private T value;

    public LazyInit(Callable<T> callable) {
        this.callable = callable;
    }

    public synchronized T getValue() {
        if (value == null) {
            try {
                value = callable.call();
            } catch (Exception ex) {
                throw new IllegalStateException(ex);
            }
        }
        return value;
    }
}
