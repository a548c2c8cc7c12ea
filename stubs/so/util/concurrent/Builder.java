// Stand-in for the host's so.util.concurrent.Builder: makes the value for a key.
package so.util.concurrent;

public interface Builder<K, V> {
    V make(K key) throws Exception;
}
