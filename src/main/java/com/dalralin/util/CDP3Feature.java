package com.dalralin.util;

/** A feature of a licence record: its id and its value. */
public class CDP3Feature {
    private final long id;
    private final long value;

    public CDP3Feature(long id, long value) {
        this.id = id;
        this.value = value;
    }

    public long getId() {
        return id;
    }

    public long getValue() {
        return value;
    }

    @Override
    public String toString() {
        return Long.toHexString(id).toUpperCase() + "=" + value;
    }
}
