package com.dalralin.backup.server.cache;

/**
 * A cached value of a key, read again by update().
 */
public abstract class CacheEntry<K> {
    public abstract void update() throws CacheUpdateException;
}
