package com.dalralin.nat;

/** SHELL (to be written) */
public class NativeDisk {
    public static NativeDisk getVolume(String path) throws NativeException, VolumeNotFoundException {
        throw new UnsupportedOperationException();
    }

    public String getDevice() {
        throw new UnsupportedOperationException();
    }
}
