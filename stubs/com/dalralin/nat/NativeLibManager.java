package com.dalralin.nat;

/** SHELL (to be written) */
public class NativeLibManager {
    public static void load() {
    }
}
