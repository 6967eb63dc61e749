package com.dalralin.util.safe;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateFactory;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.security.spec.InvalidKeySpecException;
import java.util.Base64;
import java.util.Calendar;

import org.apache.log4j.Logger;
import org.bouncycastle.jce.X509Principal;
import org.bouncycastle.x509.X509V1CertificateGenerator;

public class KeyStoreUtil {
	private static Logger log = Logger.getLogger(KeyStoreUtil.class.getName());
	private static final String[] strings;
	private static final String defaultPassword;
	public static final String defaultAlias;
	public static final String keyStoreType;
	public static final String keystoreFileSuffix;
	public static final String certificateHeader;
	public static final String certificateFooter;
	public static int counter;

	static {
		// every literal is XOR-encoded with the repeating key 28, 124, 25, 50, 48
		String[] encoded = {
			"1Q4\u001f\u001dY2]\u0012sY.M{vU?Xfu1Q4\u001f\u001d", "1Q4\u001f\u001d^9^{~<?\\`dU:PqqH94\u001f\u001d1Q", "3RrWIo\u0008v@U", "\u007f\u0018i", "\u007f\u0014x\\Wy\u0015m", "V7J",
			"Y\u000ek]B<\u001fkWQh\u0015wU\u0010w\u0019`ADs\u000e|", "_\u000e|SDu\u0012~\u0012[y\u0005jF_n\u00199EYh\u00149S\u0010r\u0019n\u0012Sy\u000em[Vu\u001fxFU<\u001av@\u0010}\u0010pSC<", "i\u000f|@\u001et\u0013tW", "O4X\u0000\u0005*\u000bpFXN/X", "SA]S\\n\u001du[^0\\Vg\r_8I\u0012cy\u000eoWB<?X", "0\\Z|\r", "<?X", "SA]S\\n\u001du[^0\\Vg\r_8I\u0012cy\u000eoWB",
			"O\u001doWT<\u0017|K\u0010}\u0012}\u0012Sy\u000em[Vu\u001fxFU<\u000bpFX<\u001du[Qo\\", "L\u000epDQh\u00199YUe\\}]Uo\\w]D<\u0011xFSt\\mZU<\u001f|@Du\u001apQQh\u0019", "<\u0008v\u0012[y\u0005jF_n\u00199", "_\u0019kFYz\u0015zSDy\\qSC<\u0019aBYn\u0019}", "Y\u000ek]B<\u0018|@Yj\u0015wU\u0010h\u0014|\u0012@i\u001eu[S<\u0017|K\u0010z\u000ev_\u0010h\u0014|\u0012@n\u0015oSDy\\rWI", "_\u0019kFYz\u0015zSDy\\pA\u0010r\u0013m\u0012Iy\u00089DQp\u0015}", "DR,\u0002\t", "L\u000epDQh\u00199YUe\\}]Uo\\w]D<\u0011xFSt\\mZU<\u001f|@Du\u001apQQh\u0019>A\u0010l\t{^Y\u007f\\rWI"
		};
		String[] decoded = new String[encoded.length];
		for (int n = 0; n < encoded.length; n++) {
			char[] chars = encoded[n].toCharArray();
			for (int i = 0; i < chars.length; i++) {
				int key;
				switch (i % 5) {
				case 0:
					key = 28;
					break;
				case 1:
					key = 124;
					break;
				case 2:
					key = 25;
					break;
				case 3:
					key = 50;
					break;
				default:
					key = 48;
					break;
				}
				chars[i] = (char) (chars[i] ^ key);
			}
			decoded[n] = new String(chars).intern();
		}
		certificateFooter = decoded[0];
		certificateHeader = decoded[1];
		keystoreFileSuffix = decoded[2];
		defaultAlias = decoded[3];
		defaultPassword = decoded[4];
		keyStoreType = decoded[5];
		strings = new String[16];
		System.arraycopy(decoded, 6, strings, 0, 16);
	}

	public static String getKeystorePath() {
		return System.getProperty(strings[2]) + keystoreFileSuffix;
	}

	public static void generateDefaultKeystore() throws KeyStoreException {
		createKeystore(defaultAlias, getKeystorePath(), null);
	}

	public static void createKeystore(String alias, String path, KeyPair pair) throws KeyStoreException {
		createKeystoreWithPassword(alias, path, pair, defaultPassword);
	}

	public static void createKeystoreWithPassword(String alias, String path, KeyPair pair, String password) throws KeyStoreException {
		createKeystoreForSubject(alias, path, pair, password, null);
	}

	public static void createKeystoreForSubject(String alias, String path, KeyPair pair, String password, String host) throws KeyStoreException {
		KeyPair keyPair = pair;
		log.warn(strings[1] + alias + "");
		try {
			if (!CryptoUtil.debugMode) {
				if (keyPair == null) {
					keyPair = CryptoUtil.generateDefaultKeyPair();
				}
			}
			PrivateKey privateKey = keyPair.getPrivate();
			X509Certificate certificate = generateCertificateForSubject(keyPair.getPublic(), privateKey, host);
			log.debug(encodeCertificatePem(certificate));
			writeKeystore(privateKey, certificate, alias, path, password);
		} catch (Exception e) {
			log.fatal(strings[0], e);
			throw new KeyStoreException(strings[0], e);
		}
	}

	public static void importDefaultKeyAndCertificate(String keyPem, String certPem) throws CertificateException, KeyStoreException, NoSuchAlgorithmException, ActivationException, IOException {
		importKeyAndCertificate(keyPem, certPem, defaultAlias, getKeystorePath());
	}

	public static void importKeyAndCertificate(String keyPem, String certPem, String alias, String filePath) throws ActivationException, CertificateException, KeyStoreException, NoSuchAlgorithmException, IOException {
		PrivateKey privateKey = CryptoUtil.parsePrivateKey(keyPem);
		X509Certificate certificate = parseCertificate(certPem);
		saveKeyAndCertificateWithPassword(privateKey, certificate, alias, filePath);
	}

	public static void saveKeyAndCertificate(PrivateKey key, X509Certificate cert) throws KeyStoreException, NoSuchAlgorithmException, CertificateException, IOException {
		saveKeyAndCertificateWithPassword(key, cert, defaultAlias, getKeystorePath());
	}

	public static void saveKeyAndCertificateWithPassword(PrivateKey key, X509Certificate cert, String alias, String path) throws KeyStoreException, NoSuchAlgorithmException, CertificateException, IOException {
		writeKeystore(key, cert, alias, path, defaultPassword);
	}

	public static void writeKeystore(PrivateKey key, X509Certificate cert, String alias, String path, String password) throws KeyStoreException, NoSuchAlgorithmException, CertificateException, IOException {
		boolean debugMode = CryptoUtil.debugMode;
		try {
			verifyKeyMatchesCertificate(cert, key);
		} catch (SignatureException e) {
			log.error(strings[9]);
			if (debugMode || (!debugMode && log.isDebugEnabled())) {
				log.debug(e);
			}
			throw new CertificateException(e.getMessage(), e);
		} catch (ActivationException e) {
			log.error(strings[12], e);
		}

		KeyStore keyStore = KeyStore.getInstance(keyStoreType);
		keyStore.load(null, null);
		keyStore.setKeyEntry(alias, key, password.toCharArray(), new Certificate[]{cert});
		File file = new File(path);
		FileOutputStream fileOutputStream = null;
		try {
			fileOutputStream = new FileOutputStream(file);
			keyStore.store(fileOutputStream, password.toCharArray());
		} finally {
			if (fileOutputStream != null) {
				try {
					fileOutputStream.close();
				} catch (Exception e) {
					;
				}
			}
		}
		if (!debugMode) {
			log.warn(strings[8] + alias + strings[10] + file.getAbsoluteFile().getAbsolutePath());
			try {
				cert.checkValidity();
			} catch (CertificateExpiredException e) {
				log.warn(strings[11]);
			} catch (CertificateNotYetValidException e) {
				log.warn(strings[13]);
			}
		}
	}

	public static Certificate loadDefaultCertificate() throws NoSuchAlgorithmException, CertificateException, KeyStoreException, IOException {
		return loadCertificate(defaultAlias, getKeystorePath());
	}

	public static Certificate loadCertificate(String alias, String keyStorePath) throws NoSuchAlgorithmException, CertificateException, IOException, KeyStoreException {
		return loadCertificateFromFile(alias, keyStorePath, defaultPassword);
	}

	public static Certificate loadCertificateFromFile(String alias, String keyStorePath, String password) throws NoSuchAlgorithmException, CertificateException, IOException, KeyStoreException {
		KeyStore keystore = KeyStore.getInstance(keyStoreType);
		File file = new File(keyStorePath);
		keystore.load(new FileInputStream(file), password.toCharArray());
		return keystore.getCertificate(alias);
	}

	public static void loadDefaultPrivateKey() throws InvalidKeyException, NoSuchAlgorithmException, CertificateException, KeyStoreException, UnrecoverableKeyException, SignatureException, InvalidKeySpecException, NoSuchProviderException, IOException, ActivationException {
		loadPrivateKey(defaultAlias, getKeystorePath());
	}

	public static void loadPrivateKey(String alias, String keyStorePath) throws NoSuchAlgorithmException, CertificateException, IOException, KeyStoreException, UnrecoverableKeyException, InvalidKeyException, SignatureException, InvalidKeySpecException, NoSuchProviderException, ActivationException {
		loadPrivateKeyWithPassword(alias, keyStorePath, defaultPassword);
	}
	
	public static void loadPrivateKeyWithPassword(String alias, String keyStorePath, String password) throws NoSuchAlgorithmException, CertificateException, IOException, KeyStoreException, UnrecoverableKeyException, InvalidKeyException, SignatureException, InvalidKeySpecException, NoSuchProviderException, ActivationException {
		boolean debugMode = CryptoUtil.debugMode;
		KeyStore keystore = KeyStore.getInstance(keyStoreType);
		File file = new File(keyStorePath);
		FileInputStream fin = new FileInputStream(file);

		try {
			if (!debugMode) {
				keystore.load(fin, password.toCharArray());
			}
		} finally {
			if (debugMode || (!debugMode && fin != null)) {
				if (fin != null) {
					try {
						fin.close();
					} catch (Exception e) {
						;
					}
				}
			}
		}

		PrivateKey key = (PrivateKey) keystore.getKey(alias, password.toCharArray());
		Certificate cert = keystore.getCertificate(alias);
		verifyKeyMatchesCertificate((X509Certificate) cert, key);
	}

	public static void verifyKeyMatchesCertificate(X509Certificate cert, PrivateKey key) throws SignatureException, ActivationException {
		PublicKey publicKey = CryptoUtil.derivePublicKey(key);
		if (!publicKey.equals(cert.getPublicKey())) {
			throw new SignatureException(strings[15]);
		}
	}

	public static X509Certificate generateCertificate(PublicKey pub, PrivateKey priv) throws Exception {
		return generateCertificateForSubject(pub, priv, null);
	}
	
	public static X509Certificate generateCertificateForSubject(PublicKey pub, PrivateKey priv, String host) throws Exception {
		boolean debugMode = CryptoUtil.debugMode;
		X509V1CertificateGenerator generator = new X509V1CertificateGenerator();
		StringBuilder sbi = new StringBuilder();
		sbi.append(strings[4]);
		if (!debugMode) {
			sbi.append((host != null) ? (strings[5] +host+strings[6]) : "");
		} else {
			sbi.append(host);
		}
		String issuerPrincipal = sbi.toString();
		StringBuilder sbs = new StringBuilder();
		sbs.append(strings[7]);
		if (!debugMode) {
			sbs.append((host != null) ? (strings[5] + host) : "");
		} else {
			sbs.append(host);
		}
		String subjectPrincipal = sbs.toString();

		generator.setSerialNumber(BigInteger.valueOf((int) Calendar.getInstance().getTimeInMillis()).abs());
		generator.setIssuerDN(new X509Principal(issuerPrincipal));

		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.YEAR, -1);
		generator.setNotBefore(calendar.getTime());

		calendar = Calendar.getInstance();
		calendar.add(Calendar.YEAR, 100);
		generator.setNotAfter(calendar.getTime());

		generator.setSubjectDN(new X509Principal(subjectPrincipal));
		generator.setPublicKey(pub);
		generator.setSignatureAlgorithm(strings[3]);

		X509Certificate cert = generator.generateX509Certificate(priv);
		cert.checkValidity();
		cert.verify(pub);

		return cert;
	}

	public static X509Certificate parseCertificate(String pemData) throws CertificateException {
		return (X509Certificate) parseCertificateWithType(pemData, strings[14]);
	}

	public static Certificate parseCertificateWithType(String pemData, String certificateType) throws CertificateException {
		boolean debugMode = CryptoUtil.debugMode;
		CertificateFactory factory = CertificateFactory.getInstance(certificateType);
		ByteArrayInputStream bistream = null;
		Certificate cert = null;
		try {
			bistream = new ByteArrayInputStream(pemData.getBytes());
			cert = factory.generateCertificate(bistream);
		} finally {
			if (debugMode || (!debugMode && bistream != null)) {
				if (bistream != null) {
					try {
						bistream.close();
					} catch (Exception e) {
						;
					}
				}
			}
		}
		return cert;
	}

	public static String encodeCertificatePem(X509Certificate certificate) throws CertificateEncodingException {
		Base64.Encoder encoder = Base64.getMimeEncoder();
		StringBuffer sb = new StringBuffer(certificateHeader).append("\n");
		sb.append(encoder.encodeToString(certificate.getEncoded())).append("\n");
		sb.append(certificateFooter);
		return sb.toString();
	}
}
