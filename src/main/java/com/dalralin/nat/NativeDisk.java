package com.dalralin.nat;

import java.io.IOException;
import java.nio.file.FileStore;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import mazz.i18n.annotation.I18NMessage;

/**
 * The storage volume that holds a path, read through java.nio: its device and sizes.
 * Two NativeDisks are equal when they are the same volume (mounted file system).
 */
public class NativeDisk {
    @I18NMessage("No volume found for path ''{0}''")
    public static final String NO_VOLUME_FOR_PATH = "Errors.Main.no-volume-for-path";

    @I18NMessage("Could not read the volume of path ''{0}''")
    public static final String COULD_NOT_READ_VOLUME = "Errors.Main.could-not-read-volume";

    private final String path;
    /** the mounted file system: its mount point and device tell one volume from another */
    private final FileStore store;
    private final String device;
    private final long totalSpace;

    private NativeDisk(String path, FileStore store) throws IOException {
        this.path = path;
        this.store = store;
        this.device = store.name();
        this.totalSpace = store.getTotalSpace();
    }

    public static NativeDisk getVolume(String path) throws NativeException, VolumeNotFoundException {
        Path p = Paths.get(path);
        if (!Files.exists(p)) {
            throw new VolumeNotFoundException(NO_VOLUME_FOR_PATH, path);
        }
        try {
            return new NativeDisk(path, Files.getFileStore(p));
        } catch (IOException e) {
            throw new NativeException(e, COULD_NOT_READ_VOLUME, path);
        }
    }

    /** the path the volume was read from */
    public String getPath() {
        return path;
    }

    public String getDevice() {
        return device;
    }

    public long getTotalSpace() {
        return totalSpace;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof NativeDisk && store.equals(((NativeDisk) o).store);
    }

    @Override
    public int hashCode() {
        return store.hashCode();
    }
}
