package com.dalralin.util.safe;

import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.Security;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.junit.Test;

/** Certificates trusted when a key in the key directory verifies them. */
public class CertificateTrustManagerTest {
    @Test
    public void trustsCertificatesSignedByAKeyInTheKeyDirectory() throws Exception {
        Security.addProvider(new BouncyCastleProvider());
        File dir = Files.createTempDirectory("keys").toFile();
        System.setProperty(KeyFileVerifier.keyDirProperty, dir.getPath());
        KeyPair trusted = CryptoUtil.generateDefaultKeyPair();
        KeyPair other = CryptoUtil.generateDefaultKeyPair();
        Files.write(new File(dir, "notes.txt").toPath(), "not a key".getBytes());
        Files.write(new File(dir, "server.pem").toPath(), CryptoUtil.encodePublicKeyPem(trusted.getPublic()).getBytes());

        X509Certificate[] trustedChain = {KeyStoreUtil.generateCertificate(trusted.getPublic(), trusted.getPrivate())};
        X509Certificate[] otherChain = {KeyStoreUtil.generateCertificate(other.getPublic(), other.getPrivate())};
        CertificateTrustManager manager = new CertificateTrustManager(CertificateTrustManager.NONE, CertificateTrustManager.BASIC_CHECK);

        manager.checkServerTrusted(trustedChain, "RSA");
        try {
            manager.checkServerTrusted(otherChain, "RSA");
            fail();
        } catch (CertificateException expected) {
        }
        manager.checkClientTrusted(otherChain, "RSA");

        // with no key directory set, no certificate is trusted
        System.clearProperty(KeyFileVerifier.keyDirProperty);
        try {
            manager.checkServerTrusted(trustedChain, "RSA");
            fail();
        } catch (CertificateException expected) {
        }
    }
}
