package com.dalralin.util.safe;

/** SHELL (to be written) */
public class Base64Codec {
    public Base64Codec(long id, String text) {
    }
}
