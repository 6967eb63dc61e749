package com.dalralin.backup.server;

import com.dalralin.util.safe.ActivationException;

import java.io.File;

/** SHELL (to be written) */
public class ServerControl {
    public static void initializePrivateKeyFile(File configDir) throws ActivationException {
    }
}
