package com.dalralin.backup.server.cache;

import com.dalralin.nat.NativeDisk;

/** SHELL (to be written) */
public class NativeDiskCacheEntry extends CacheEntry<NativeDisk> {
    public NativeDiskCacheEntry(NativeDisk disk) {
    }

    public void setNativeDisk(NativeDisk disk) {
    }

    public void update() throws CacheUpdateException {
    }
}
