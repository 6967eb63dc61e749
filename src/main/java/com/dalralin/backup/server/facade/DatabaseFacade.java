package com.dalralin.backup.server.facade;

public class DatabaseFacade {
    /** a database driver is a jar file */
    public static boolean validDatabaseDriverName(String fileName) {
        return fileName.toLowerCase().endsWith(".jar");
    }
}
