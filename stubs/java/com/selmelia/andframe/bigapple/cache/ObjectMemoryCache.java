// Stand-in for the andframe library (not published): written from its callers in this app.
package com.selmelia.andframe.bigapple.cache;

import java.util.concurrent.ConcurrentHashMap;

/** Process-wide object cache kept in memory. */
public class ObjectMemoryCache {

    private final ConcurrentHashMap<String, Object> map = new ConcurrentHashMap<String, Object>();

    public Object get(String key) {
        return map.get(key);
    }

    public void put(String key, Object value) {
        map.put(key, value);
    }

    public void remove(String key) {
        map.remove(key);
    }

    public void removeAll() {
        map.clear();
    }
}
