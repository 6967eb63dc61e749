/*
 * Holds one NativeDisk snapshot and, on update, replaces it with a fresh NativeDisk.getVolume
 * lookup of the same path.
 */
package com.dalralin.backup.server.cache;

import com.dalralin.nat.NativeDisk;
import com.dalralin.nat.NativeException;
import com.dalralin.nat.VolumeNotFoundException;

/**
 * The cached figures of a storage volume.
 */
public class NativeDiskCacheEntry extends CacheEntry<NativeDisk> {
    /**
     * Replaced as a whole on each successful update and never changed in place.
     */
    private NativeDisk nativeDisk;

    public NativeDiskCacheEntry(NativeDisk nativeDisk) {
        setNativeDisk(nativeDisk);
    }

    public NativeDisk getNativeDisk() {
        return nativeDisk;
    }

    public void setNativeDisk(NativeDisk nativeDisk) {
        this.nativeDisk = nativeDisk;
    }

    public void update() throws CacheUpdateException {
        try {
            // On failure the old snapshot stays. Both NativeException and VolumeNotFoundException
            // become CacheUpdateException naming the device.
            setNativeDisk(NativeDisk.getVolume(nativeDisk.getPath()));
        } catch (NativeException e) {
            throw new CacheUpdateException(e, NativeDiskCache.FAILED_TO_UPDATE_CACHE_FOR_NATIVE_DISK, nativeDisk.getDevice());
        } catch (VolumeNotFoundException e) {
            throw new CacheUpdateException(e, NativeDiskCache.FAILED_TO_UPDATE_CACHE_FOR_NATIVE_DISK, nativeDisk.getDevice());
        }
    }
}
