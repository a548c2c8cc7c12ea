// Stand-in for the host's so.aref.ext.cache.AbstractCacheTableContent: the checked flag of a cached content.
package so.aref.ext.cache;

public abstract class AbstractCacheTableContent implements CacheTableContent {
    private volatile boolean checked;

    public void check() {
        checked = true;
    }

    public boolean isChecked() {
        return checked;
    }

    /** Unchecked again: the next use syncs with the server. */
    public void reset() {
        checked = false;
    }
}
