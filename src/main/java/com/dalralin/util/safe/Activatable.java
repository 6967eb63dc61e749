package com.dalralin.util.safe;

/** SHELL (to be written) */
public interface Activatable {
    long[] knownTypes = {};
    long[] knownIds = {};
    long[] knownfeatureIds = {};
}
