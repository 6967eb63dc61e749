package com.dalralin.util.safe;

import com.dalralin.backup.server.om.uuid.UUID;

import java.io.IOException;
import java.io.OutputStream;
import java.security.KeyPair;

/** SHELL (to be written) */
public abstract class AbstractRecord {
    protected KeyPair keyPair;

    public AbstractRecord(UUID recordId, long creationDate, long expirationDate, long productId) {
    }

    protected int computeLength() throws LicenseException {
        throw new UnsupportedOperationException();
    }

    protected void loadKeyPair() throws ActivationException {
    }

    protected byte[] serialize() throws LicenseException {
        throw new UnsupportedOperationException();
    }

    public abstract void writeTo(OutputStream stream) throws IOException, LicenseException, ActivationException;
}
