package com.dalralin.r1db;

/** SHELL (to be written): stand-in for the maker's native SQLite binding. */
public class CAPI {
    public static void loadNativeDB() {
    }

    public static void sqlite3_soft_heap_limit(int limit) {
    }

    public static long sqlite3_status_current(int op) {
        return 0L;
    }
}
