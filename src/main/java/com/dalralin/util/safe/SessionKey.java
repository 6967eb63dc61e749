package com.dalralin.util.safe;

import java.security.PrivateKey;

import javax.crypto.spec.SecretKeySpec;

/** SHELL (to be written) */
public class SessionKey {
    public SessionKey(PrivateKey key, byte[] data, int offset, int length) throws ActivationException {
    }

    public byte[] getIv() {
        throw new UnsupportedOperationException();
    }

    public SecretKeySpec getKeySpec() {
        throw new UnsupportedOperationException();
    }
}
