/*
 * Declares the licensing server's two calls: activation, which returns bytes, and the expiry
 * check, which returns an Expiration. Either call can fail with KeyException or ServerException.
 */
package com.dalralin.util.key;

import com.dalralin.backup.server.facade.ServerException;

import java.security.PublicKey;

/** The licensing server's activation service. */
public interface Activation {
    byte[] activateV3(String activationKey, String hardwareKey, PublicKey publicKey, String registrationKey, long version, String product, long refNumber) throws KeyException, ServerException;

    Expiration getExpiration(String productId, String hardwareId, PublicKey publicKey) throws KeyException, ServerException;
}
