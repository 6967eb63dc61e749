package com.dalralin.util;

/** The extents of blocks within [start, end). */
public class ExtentTree {
    private final long start;
    private final long end;

    public ExtentTree(long start, long end) {
        this.start = start;
        this.end = end;
    }
}
