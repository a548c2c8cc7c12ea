// Stand-in for the host's so.util.concurrent.LazyConcurrentSkipListMap: a sorted concurrent LazyMap.
package so.util.concurrent;

import java.util.Comparator;
import java.util.concurrent.ConcurrentSkipListMap;

public class LazyConcurrentSkipListMap<K, V> implements LazyMap<K, V> {
    private final ConcurrentSkipListMap<K, V> map;
    private final Builder<K, V> builder;

    public LazyConcurrentSkipListMap(Builder<K, V> builder, Comparator<? super K> comparator) {
        this.builder = builder;
        this.map = new ConcurrentSkipListMap<K, V>(comparator);
    }

    public V get(K key) {
        return map.get(key);
    }

    public V put(K key, V value) {
        return map.put(key, value);
    }

    public boolean remove(K key, V value) {
        return map.remove(key, value);
    }

    /** The value is built once: concurrent callers for one key wait for it. */
    public V getAndCreateIfAbsent(K key) {
        V value = map.get(key);
        if (value != null) {
            return value;
        }
        synchronized (this) {
            value = map.get(key);
            if (value == null) {
                try {
                    value = builder.make(key);
                } catch (Exception ex) {
                    throw new IllegalStateException(ex);
                }
                map.put(key, value);
            }
            return value;
        }
    }
}
