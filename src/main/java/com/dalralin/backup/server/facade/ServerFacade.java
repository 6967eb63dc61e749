package com.dalralin.backup.server.facade;

import java.io.IOException;
import java.util.Set;

/** SHELL (to be written) */
public class ServerFacade {
    public static String getDatabaseDriversPath() {
        throw new UnsupportedOperationException();
    }

    public static Set<String> getStorageDiskPaths() {
        throw new UnsupportedOperationException();
    }

    public static ServerProperties getServerProperties() throws IOException {
        throw new UnsupportedOperationException();
    }
}
