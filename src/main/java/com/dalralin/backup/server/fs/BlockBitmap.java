package com.dalralin.backup.server.fs;

/** SHELL (to be written) */
public class BlockBitmap {
    public boolean isAllocated(long block) {
        throw new UnsupportedOperationException();
    }
}
