package com.dalralin.util.safe;

import java.io.IOException;

/** SHELL (to be written) */
public class HardwareIdProvider {
    public static String getHardwareKey() throws IOException {
        throw new UnsupportedOperationException();
    }

    public static String getHardwareId() throws IOException {
        throw new UnsupportedOperationException();
    }
}
