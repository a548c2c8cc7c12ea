// Stand-in for the host's so.aref.ext.cache.CacheTableContent: a cached content, checked against the server.
package so.aref.ext.cache;

import so.aref.TableContent;
import so.aref.client.ClientTableContent;

public interface CacheTableContent extends TableContent, ClientTableContent {
}
