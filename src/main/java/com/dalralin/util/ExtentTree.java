package com.dalralin.util;

/** SHELL (to be written) */
public class ExtentTree {
    public ExtentTree(long start, long end) {
    }
}
