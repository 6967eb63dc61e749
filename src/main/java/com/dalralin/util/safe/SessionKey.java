/*
 * Recovers a symmetric session key with an RSA private key: all but the last eight bytes of the
 * slice are the RSA ciphertext of the key, and the last eight are its IV.
 */
package com.dalralin.util.safe;

import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/** A session key: a Blowfish key encrypted with the RSA public key, followed by its 8-byte IV. */
public class SessionKey {
    private final byte[] iv;
    private final SecretKeySpec keySpec;

    public SessionKey(PrivateKey key, byte[] data, int offset, int length) throws ActivationException {
        // At least one ciphertext byte must come before the eight IV bytes.
        if (length <= 8) {
            throw new ActivationException(CryptoUtil.MSG_KEY_DECODE_FAILED);
        }
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, key);
            keySpec = new SecretKeySpec(cipher.doFinal(data, offset, length - 8), CryptoUtil.SYMMETRIC_ALGORITHM);
        } catch (GeneralSecurityException e) {
            throw new ActivationException(e, CryptoUtil.MSG_CIPHER_INIT_FAILED);
        }
        // For example, offset 4 and length 136 take the key from bytes 4 to 131 and the IV from
        // bytes 132 to 139.
        iv = Arrays.copyOfRange(data, offset + length - 8, offset + length);
    }

    public byte[] getIv() {
        return iv;
    }

    public SecretKeySpec getKeySpec() {
        return keySpec;
    }
}
