package com.dalralin.backup.server.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A cache of entries by key.
 */
public abstract class BaseCache<K> {
    protected final Map<K, CacheEntry<K>> cacheMap = new ConcurrentHashMap<K, CacheEntry<K>>();
}
