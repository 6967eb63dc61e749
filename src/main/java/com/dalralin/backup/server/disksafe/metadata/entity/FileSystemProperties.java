package com.dalralin.backup.server.disksafe.metadata.entity;

import java.io.Serializable;

/**
 * The file system of a device: where it is mounted and its block size.
 */
public class FileSystemProperties implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String primaryMountPoint;
    private final Integer blockSize;

    public FileSystemProperties(String primaryMountPoint, Integer blockSize) {
        this.primaryMountPoint = primaryMountPoint;
        this.blockSize = blockSize;
    }

    public String getPrimaryMountPoint() {
        return primaryMountPoint;
    }

    public Integer getBlockSize() {
        return blockSize;
    }
}
