package com.dalralin.backup.server.cache;

/** SHELL (to be written) */
public abstract class CacheEntry<K> {
    public abstract void update() throws CacheUpdateException;
}
