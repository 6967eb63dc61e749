package com.dalralin;

/** SHELL (to be written) */
public class Monitor {
    public static void monitor(Main main) {
    }
}
