package com.dalralin.util.safe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.security.KeyPair;
import java.security.interfaces.RSAPrivateCrtKey;

import org.bouncycastle.asn1.pkcs.RSAPrivateKeyStructure;
import org.junit.Test;

/** RSA key pairs through PEM and text through passphrase encryption. */
public class CryptoUtilTest {
    @Test
    public void keyPairRoundTripsThroughPem() throws Exception {
        KeyPair pair = CryptoUtil.generateDefaultKeyPair();
        KeyPair pkcs8 = CryptoUtil.parsePkcs8PrivateKeyPem(CryptoUtil.encodePrivateKeyPem(pair.getPrivate()));
        assertEquals(pair.getPrivate(), pkcs8.getPrivate());
        assertEquals(pair.getPublic(), pkcs8.getPublic());
        assertEquals(pair.getPublic(), CryptoUtil.parseX509PublicKeyPem(CryptoUtil.encodePublicKeyPem(pair.getPublic())));

        RSAPrivateCrtKey key = (RSAPrivateCrtKey) pair.getPrivate();
        byte[] pkcs1 = new RSAPrivateKeyStructure(key.getModulus(), key.getPublicExponent(), key.getPrivateExponent(),
                key.getPrimeP(), key.getPrimeQ(), key.getPrimeExponentP(), key.getPrimeExponentQ(),
                key.getCrtCoefficient()).getEncoded();
        String pem = CryptoUtil.wrapPem(pkcs1, CryptoUtil.RSA_PRIVATE_BEGIN, CryptoUtil.RSA_PRIVATE_END);
        assertEquals(pair.getPrivate(), CryptoUtil.parsePrivateKey(pem));
        assertEquals(pair.getPrivate(), CryptoUtil.parsePrivateKey(CryptoUtil.encodePrivateKeyPem(pair.getPrivate())));
    }

    @Test
    public void textRoundTripsThroughPassphraseAndAWrongOneFails() throws Exception {
        byte[] sealed = CryptoUtil.encryptWithPassphrase("licence text", "right".toCharArray());
        assertEquals("licence text", CryptoUtil.decryptWithPassphrase(sealed, "right".toCharArray()));
        try {
            CryptoUtil.decryptWithPassphrase(sealed, "wrong".toCharArray());
            fail();
        } catch (ActivationException e) {
            assertEquals(CryptoUtil.MSG_PASSPHRASE_FAILED, e.getMessageKey());
        }
    }

    @Test
    public void malformedPemIsRefused() {
        try {
            CryptoUtil.parseX509PublicKeyPem("no key here");
            fail();
        } catch (ActivationException e) {
            assertEquals(CryptoUtil.MSG_PEM_HEADER_INVALID, e.getMessageKey());
        }
        try {
            CryptoUtil.parsePrivateKey("-----BEGIN DSA PRIVATE KEY-----");
            fail();
        } catch (ActivationException e) {
            assertEquals(CryptoUtil.MSG_UNSUPPORTED_KEY_FORMAT, e.getMessageKey());
        }
    }
}
