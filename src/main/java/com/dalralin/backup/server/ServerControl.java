package com.dalralin.backup.server;

import com.dalralin.util.safe.ActivationException;
import com.dalralin.util.safe.CryptoUtil;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyPair;

import mazz.i18n.annotation.I18NMessage;

/** The server's own RSA key pair in the configuration directory. */
public class ServerControl {
    @I18NMessage("Could not write the key file {0}")
    public static final String COULD_NOT_WRITE_KEY_FILE = "Errors.Main.could-not-write-the-key-file";

    public static final String PRIVATE_KEY_FILE = "rsa_priv.pem";
    public static final String PUBLIC_KEY_FILE = "rsa_pub.pem";
    /** 2048 bits: the key signs licence records of up to 245 bytes */
    public static final int KEY_SIZE = 2048;

    /**
     * Makes the key pair (PKCS8 and X.509 PEM) when rsa_priv.pem is missing, and points the key-file
     * system property (CryptoUtil.KEY_FILE_PROPERTY) at rsa_priv.pem.
     */
    public static void initializePrivateKeyFile(File configDir) throws ActivationException {
        File privateKeyFile = new File(configDir, PRIVATE_KEY_FILE);
        if (!privateKeyFile.exists()) {
            KeyPair keyPair = CryptoUtil.generateKeyPair(KEY_SIZE);
            write(privateKeyFile, CryptoUtil.encodePrivateKeyPem(keyPair.getPrivate()));
            write(new File(configDir, PUBLIC_KEY_FILE), CryptoUtil.encodePublicKeyPem(keyPair.getPublic()));
        }
        System.setProperty(CryptoUtil.KEY_FILE_PROPERTY, privateKeyFile.getAbsolutePath());
    }

    private static void write(File file, String pem) throws ActivationException {
        try {
            Files.write(file.toPath(), pem.getBytes(StandardCharsets.US_ASCII));
        } catch (IOException e) {
            throw new ActivationException(e, COULD_NOT_WRITE_KEY_FILE, file.getPath());
        }
    }
}
