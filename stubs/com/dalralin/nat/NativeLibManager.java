/*
 * Stand-in for the maker's native library loader. The native disk access of com.dalralin.nat is
 * written in plain Java (java.nio) in this project, so there is no native library to load.
 */
package com.dalralin.nat;

public class NativeLibManager {
    public static void load() {
    }
}
