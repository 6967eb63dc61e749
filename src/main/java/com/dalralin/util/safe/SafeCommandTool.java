package com.dalralin.util.safe;

/** SHELL (to be written) */
public class SafeCommandTool {
    public static long getProductId() {
        throw new UnsupportedOperationException();
    }

    public static String formatVersion(long productId, boolean withName) {
        throw new UnsupportedOperationException();
    }
}
