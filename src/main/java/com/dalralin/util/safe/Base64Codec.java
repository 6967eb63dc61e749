package com.dalralin.util.safe;

/** A text entry of a licence record: its id and its text. */
public class Base64Codec {
    private final long id;
    private final String text;

    public Base64Codec(long id, String text) {
        this.id = id;
        this.text = text;
    }

    public long getId() {
        return id;
    }

    public String getText() {
        return text;
    }

    @Override
    public String toString() {
        return Long.toHexString(id).toUpperCase() + "=" + text;
    }
}
