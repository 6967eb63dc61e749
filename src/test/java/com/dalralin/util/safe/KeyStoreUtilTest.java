package com.dalralin.util.safe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyStoreException;
import java.security.Security;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.junit.BeforeClass;
import org.junit.Test;

/** Keystores with a self-signed certificate, loaded back, and PEM imports. */
public class KeyStoreUtilTest {
    private static File dir;

    @BeforeClass
    public static void setUp() throws Exception {
        Security.addProvider(new BouncyCastleProvider());
        dir = Files.createTempDirectory("keystores").toFile();
    }

    @Test
    public void keystoreWithSelfSignedCertificateForAHostLoadsBack() throws Exception {
        String path = new File(dir, "host.keystore").getPath();
        KeyPair pair = CryptoUtil.generateDefaultKeyPair();
        KeyStoreUtil.createKeystoreForSubject("server", path, pair, "secret", "localhost");

        X509Certificate cert = (X509Certificate) KeyStoreUtil.loadCertificateFromFile("server", path, "secret");
        assertEquals(pair.getPublic(), cert.getPublicKey());
        assertTrue(cert.getSubjectX500Principal().getName().contains("CN=localhost"));
        cert.verify(pair.getPublic());
        KeyStoreUtil.loadPrivateKeyWithPassword("server", path, "secret");

        try {
            KeyStoreUtil.createKeystoreForSubject("server", new File(dir, "missing/host.keystore").getPath(), pair, "secret", "localhost");
            fail();
        } catch (KeyStoreException expected) {
        }
    }

    @Test
    public void importsAPemKeyAndCertificateAndRefusesAKeyThatDoesNotMatch() throws Exception {
        String path = new File(dir, "imported.keystore").getPath();
        KeyPair pair = CryptoUtil.generateDefaultKeyPair();
        X509Certificate cert = KeyStoreUtil.generateCertificate(pair.getPublic(), pair.getPrivate());
        String certPem = KeyStoreUtil.encodeCertificatePem(cert);

        KeyStoreUtil.importKeyAndCertificate(CryptoUtil.encodePrivateKeyPem(pair.getPrivate()), certPem, "imported", path);
        assertEquals(cert, KeyStoreUtil.loadCertificate("imported", path));

        String otherKey = CryptoUtil.encodePrivateKeyPem(CryptoUtil.generateDefaultKeyPair().getPrivate());
        String otherPath = new File(dir, "mismatch.keystore").getPath();
        try {
            KeyStoreUtil.importKeyAndCertificate(otherKey, certPem, "imported", otherPath);
            fail();
        } catch (CertificateException expected) {
            assertTrue(!new File(otherPath).exists());
        }
    }
}
