package com.dalralin.backup.server.facade;

import com.dalralin.util.Util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class UserFacade {
    /** the hex SHA-256 digest a password is stored as */
    public static String hashPassword(String password) {
        try {
            return Util.toHex(MessageDigest.getInstance("SHA-256").digest(password.getBytes(StandardCharsets.UTF_8))).toLowerCase();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
