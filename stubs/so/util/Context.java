// Stand-in for the host's so.util.Context: one map of values per thread.
package so.util;

import java.util.HashMap;
import java.util.Map;

public class Context {
    private static final ThreadLocal<Context> CONTEXT = ThreadLocal.withInitial(Context::new);
    private final Map<String, Object> values = new HashMap<String, Object>();

    public static Context getThreadContext() {
        return CONTEXT.get();
    }

    /** A null value removes the key. */
    public void set(String key, Object value) {
        if (value == null) {
            values.remove(key);
        } else {
            values.put(key, value);
        }
    }
}
