/*
 * Concurrent map that builds a missing value with a Loader on first lookup and keeps the first
 * value stored per key.
 */
package com.aliyun.im;

import java.util.concurrent.ConcurrentHashMap;

public class LoadingCache<K, V> {
    private final ConcurrentHashMap<K, V> cache = new ConcurrentHashMap<>();
    private final Loader<K, V> loader;

    public LoadingCache(Loader<K, V> loader) {
        this.loader = loader;
    }

    public V remove(K k) {
        return cache.remove(k);
    }

    public void clear() {
        cache.clear();
    }

    public V get(K k) {
        V v = cache.get(k);
        if (null == v) {
            v = loader.load(k);
            if (null != v) {
                // If two threads load one key at once, putIfAbsent keeps the first value stored
                // and both return it; a null load is returned without being cached.
                V prev = cache.putIfAbsent(k, v);
                if (null != prev) {
                    v = prev;
                }
            }
        }

        return v;
    }
}
