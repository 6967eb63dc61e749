package com.dalralin.util;

/** SHELL (to be written) */
public class CDP3Feature {
    public CDP3Feature(long id, long value) {
    }
}
