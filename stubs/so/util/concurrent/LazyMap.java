// Stand-in for the host's so.util.concurrent.LazyMap: a map that builds missing values on demand.
package so.util.concurrent;

public interface LazyMap<K, V> {
    V get(K key);

    V put(K key, V value);

    boolean remove(K key, V value);

    V getAndCreateIfAbsent(K key);
}
