/*
 * Caches native disk information for storage directories. It keeps a path-to-disk map beside the
 * inherited disk-keyed cache entries, so several paths on one volume share a single entry. Each
 * path is first normalized by upper-casing a lowercase Windows drive letter. update walks every
 * storage path from ServerFacade, resolving new paths and refreshing each known disk once per
 * pass. getCacheEntry does the same for one path on demand, and removeCacheEntry drops a path,
 * dropping the disk's entry only when no other path still maps to it.
 */
package com.dalralin.backup.server.cache;

import com.dalralin.backup.server.facade.ServerFacade;
import com.dalralin.nat.NativeDisk;
import com.dalralin.nat.NativeException;
import com.dalralin.nat.VolumeNotFoundException;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import mazz.i18n.Logger;
import mazz.i18n.LoggerFactory;
import mazz.i18n.annotation.I18NMessage;

public class NativeDiskCache extends BaseCache<NativeDisk> {
	/**
	 * Matches only a lowercase letter, a colon and a backslash at the start, so "c:\data" becomes
	 * "C:\data", while "C:\data" and "/var/data" don't match and stay unchanged.
	 */
	protected static final Pattern WINDOWS_DRIVE_LETTER_REGEX = Pattern
			.compile("^([a-z])(:\\\\.*)$");

	protected static final Logger logger = LoggerFactory
			.getLogger(NativeDiskCache.class);

	protected static final NativeDiskCache instance = new NativeDiskCache();

	/**
	 * Maps storage directory volume path to NativeDisk
	 */
	protected Map<String, NativeDisk> pathMap = new HashMap<String, NativeDisk>();

	public static NativeDiskCache getInstance() {
		return instance;
	}

	@I18NMessage("Failed to update cache for native disk ''{0}''")
	public static final String FAILED_TO_UPDATE_CACHE_FOR_NATIVE_DISK = "Errors.Main.failed-to-update-cache-for-native-disk";

	@I18NMessage("Failed to find native disk for path ''{0}''")
	public static final String FAILED_TO_FIND_NATIVE_DISK_FOR_PATH = "Errors.Main.failed-to-find-native-disk-for-path";

	@I18NMessage("Failed to read native disk for path ''{0}''")
	public static final String FAILED_TO_READ_NATIVE_DISK_FOR_PATH = "Errors.Main.failed-to-read-native-disk-for-path";

	/**
	 * Stops early once cancel is set, leaving the remaining paths for a later pass. Read or lookup
	 * errors are logged and that path is skipped, so one bad path doesn't stop the rest.
	 */
	public void update(AtomicBoolean cancel) {
		Set<String> storagePathSet = ServerFacade.getStorageDiskPaths();
		Set<NativeDisk> validDisks = new HashSet<NativeDisk>();
		for (String path : storagePathSet) {
			if (cancel.get() == true) {
				break;
			}
			Matcher m = WINDOWS_DRIVE_LETTER_REGEX.matcher(path);

			/* Upper case drive letter on windows paths */
			if (m.matches()) {
				path = m.group(1).toUpperCase() + m.group(2);
			}

			// A path seen for the first time is resolved to its volume. If another path already
			// made an entry for that disk, the entry is only given the newly read disk object.
			if (!pathMap.containsKey(path)) {
				try {
					NativeDisk volume = NativeDisk.getVolume(path);
					pathMap.put(path, volume);

					if (!cacheMap.containsKey(volume)) {
						cacheMap.put(volume, getNewCacheEntry(volume));
					} else {
						((NativeDiskCacheEntry) cacheMap.get(volume)).setNativeDisk(volume);
					}

					// Disks resolved or refreshed in this pass go in validDisks; a second path on
					// the same disk then skips the update.
					validDisks.add(volume);

				} catch (NativeException e) {
					logger.error(e, FAILED_TO_READ_NATIVE_DISK_FOR_PATH, path);
					continue;
				} catch (VolumeNotFoundException e) {
					logger.error(e, FAILED_TO_FIND_NATIVE_DISK_FOR_PATH, path);
					continue;
				}
			} else {
				NativeDisk disk = pathMap.get(path);
				if (!cacheMap.containsKey(disk)) {
					cacheMap.put(disk, getNewCacheEntry(disk));
				} else {
					// Example: paths "D:\a" and "D:\b" on one disk update its entry once, for the
					// first path reached.
					if (!validDisks.contains(disk)) {
						try {
							cacheMap.get(disk).update();
							validDisks.add(disk);
						} catch (CacheUpdateException e) {
							logger.error(e,
									FAILED_TO_UPDATE_CACHE_FOR_NATIVE_DISK,
									disk.getDevice());
						}
					}
				}
			}
		}
	}

	public void removeCacheEntry(String storageDir) {
		Matcher m = WINDOWS_DRIVE_LETTER_REGEX.matcher(storageDir);

		/* Upper case drive letter on windows paths, as the map keys have it */
		if (m.matches()) {
			storageDir = m.group(1).toUpperCase() + m.group(2);
		}

		// Paths never cached, or already removed, give null here, and the call does nothing.
		NativeDisk nativeDisk = pathMap.get(storageDir);

		if (nativeDisk != null) {

			/*
			 * Verify we are not removing a native disk in use by another
			 * storage directory. Only remove the native disk from cache if no
			 * other storage locations use it.
			 */
			boolean keepDisk = false;
			for (String path : pathMap.keySet()) {
				if (path.equals(storageDir)) {
					continue;
				}

				NativeDisk foundEntry = pathMap.get(path);

				if (foundEntry.equals(nativeDisk)) {
					keepDisk = true;
					break;
				}
			}

			// Example: "D:\a" and "D:\b" share a disk; removing "D:\a" keeps the entry because
			// "D:\b" still maps to it.
			if (!keepDisk) {
				cacheMap.remove(nativeDisk);
			}

			// The path mapping is always removed, whether or not the disk's entry stays.
			pathMap.remove(storageDir);
		}

	}

	public NativeDiskCacheEntry getCacheEntry(String path)
			throws CacheUpdateException {
		return getCacheEntry(path, false);
	}

	/**
	 * Resolve failures for an unseen path throw CacheUpdateException. When forceUpdate is set, a
	 * failed refresh is only logged and the existing, possibly stale, entry is still returned.
	 */
	public NativeDiskCacheEntry getCacheEntry(String path, boolean forceUpdate)
			throws CacheUpdateException {
		Matcher m = WINDOWS_DRIVE_LETTER_REGEX.matcher(path);

		/* Upper case drive letter on windows paths */
		if (m.matches()) {
			path = m.group(1).toUpperCase() + m.group(2);
		}

		if (!pathMap.containsKey(path)) {
			try {
				NativeDisk volume = NativeDisk.getVolume(path);
				pathMap.put(path, volume);

				if (!cacheMap.containsKey(volume)) {
					cacheMap.put(volume, getNewCacheEntry(volume));

				} else {
					((NativeDiskCacheEntry) cacheMap.get(volume)).setNativeDisk(volume);
				}

			} catch (NativeException e) {

				throw new CacheUpdateException(e,
						FAILED_TO_READ_NATIVE_DISK_FOR_PATH, path);

			} catch (VolumeNotFoundException e) {

				throw new CacheUpdateException(e,
						FAILED_TO_FIND_NATIVE_DISK_FOR_PATH, path);

			}
		} else {
			NativeDisk disk = pathMap.get(path);
			if (!cacheMap.containsKey(disk)) {
				cacheMap.put(disk, getNewCacheEntry(disk));
			} else {
				if (forceUpdate == true) {
					try {
						cacheMap.get(disk).update();

					} catch (CacheUpdateException e) {
						logger.error(e, FAILED_TO_UPDATE_CACHE_FOR_NATIVE_DISK,
								disk.getDevice());
					}
				}
			}
		}
		// The entry is looked up again through pathMap, so every branch above returns the entry
		// for the normalized path.
		return (NativeDiskCacheEntry) cacheMap.get(pathMap.get(path));
	}

	/**
	 * Factory used by every insertion above; the casts to NativeDiskCacheEntry in this class
	 * depend on it returning that type.
	 */
	protected CacheEntry<NativeDisk> getNewCacheEntry(NativeDisk key) {
		return new NativeDiskCacheEntry(key);
	}

}
