package com.dalralin.util.safe;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

public class CertificateTrustManager implements X509TrustManager {
	public static final int NONE = 0;
	public static final int BASIC_CHECK = 2;
	public static final int STRICT_CHECK = 4;
	private static final String certificateErrorMessage;
	static {
		String encoded = "\"o#-6\u0007c28+\u0004*?6+A~#,,\u0015o5";
		char[] chars = encoded.toCharArray();
		int count = chars.length;

		for (int i = 0; count > i; ++i) {
			char c = chars[i];
			switch (i % 5) {
			case 0:
				c ^= 97;
				break;
			case 1:
				c ^= 10;
				break;
			case 2:
				c ^= 81;
				break;
			case 3:
				c ^= 89;
				break;
			default:
				c ^= 95;
			}

			chars[i] = c;
		}

		certificateErrorMessage = (new String(chars)).intern();
	}
	protected int clientLevel;
	protected int serverLevel;
	public static int defaultLevel;

	public CertificateTrustManager(int clientLevel, int serverLevel) {
		this.clientLevel = clientLevel;
		this.serverLevel = serverLevel;
	}

	@Override
	public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
		checkCertificates(chain, clientLevel);
	}

	@Override
	public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
		checkCertificates(chain, serverLevel);
	}

	public void checkCertificates(X509Certificate[] chain, int level) throws CertificateException {
		X509Certificate certificate = chain[0];
		if (!CryptoUtil.debugMode) {
			if (level == NONE) {
				return;
			}
			boolean hasBasicCheck = FlagUtil.hasFlag(level, BASIC_CHECK);
			if (hasBasicCheck) {
				boolean valid = KeyFileVerifier.verifyAgainstKeyFiles(certificate);
				if (valid) {
					return;
				}
			}
			FlagUtil.hasFlag(level, STRICT_CHECK);
		}
		throw new CertificateException(certificateErrorMessage);
	}

	@Override
	public X509Certificate[] getAcceptedIssuers() {
		return new X509Certificate[0];
	}
}
