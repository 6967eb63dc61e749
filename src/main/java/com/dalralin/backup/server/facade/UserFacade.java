package com.dalralin.backup.server.facade;

import com.dalralin.util.Util;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

public class UserFacade {
    private static final int SALT_BYTES = 16;
    private static final int ITERATIONS = 210000;

    /** the form a password is stored in: a new random salt and the password's hash with it */
    public static String hashPassword(String password) {
        // A fresh 16-byte salt is made for each call, so equal passwords are stored differently.
        byte[] salt = new byte[SALT_BYTES];
        new SecureRandom().nextBytes(salt);
        return hashPassword(password, salt);
    }

    /** the hex salt, ':' and the hex PBKDF2 (HMAC-SHA-256) hash of the password with that salt */
    public static String hashPassword(String password, byte[] salt) {
        // The 256-bit hash gives 32 bytes. The stored form is 32 hex digits, ':' and 64 hex
        // digits, 97 characters, all lower case whatever case toHex uses.
        try {
            PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), salt, ITERATIONS, 256);
            byte[] hash = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(spec).getEncoded();
            return (Util.toHex(salt) + ":" + Util.toHex(hash)).toLowerCase();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
