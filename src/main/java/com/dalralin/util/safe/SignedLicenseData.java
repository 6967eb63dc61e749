/*
 * Produces the signed form of a license record. computeLength rejects serialized records over 256
 * bytes, sign calls loadKeyPair and encrypts the serialized record with the private key, and
 * writeTo writes a ten-byte header followed by the signed bytes. The header is the record type,
 * the version, then a 16-bit length.
 */
package com.dalralin.util.safe;

import com.dalralin.backup.server.om.uuid.UUID;
import com.dalralin.util.Util;
import com.dalralin.util.UtilException;

import java.io.IOException;
import java.io.OutputStream;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;

import org.apache.log4j.Logger;

/**
 * class which represents the signed portion of the license code.
 */
public class SignedLicenseData extends AbstractRecord {
	static Logger logger2 = Logger.getLogger(SignedLicenseData.class.getName());

	public SignedLicenseData(UUID recordId, long creationDate, long expirationDate, long productId) {
		super(recordId, creationDate, expirationDate, productId);
	}

	/**
	 * Returns the length computed by the superclass, rejecting lengths above 256 bytes.
	 */
	@Override
	protected int computeLength() throws LicenseException {
		int result = super.computeLength();
		// The message reads, for a 300-byte record, "License data of 300 bytes too long: a 2048
		// bit key signs at most 256 bytes."; debug mode skips the limit.
		if (!CryptoUtil.debugMode && result > 256)
			throw new LicenseException(errorMessages[4] + result
					+ errorMessages[5] + (0x800) + errorMessages[6]
					+ (0x100) + errorMessages[3]);
		return result;
	}

	/**
	 * Encrypts the serialized record with the private key.
	 */
	public byte[] sign() throws LicenseException, ActivationException {
		loadKeyPair();
		Cipher cipher;
		try {
			// errorMessages doubles as a table of constants, so index 1 is the cipher
			// transformation, not a message.
			cipher = Cipher.getInstance(errorMessages[1]);
			cipher.init(Cipher.ENCRYPT_MODE, keyPair.getPrivate());
		} catch (GeneralSecurityException ex) {
			throw new LicenseException(errorMessages[0], ex);
		}
		byte data[] = serialize();
		try {
			// With RSA the output length equals the key modulus size, e.g. 256 bytes for a
			// 2048-bit key.
			return cipher.doFinal(data);
		} catch (GeneralSecurityException ex) {
			throw new LicenseException(errorMessages[0], ex);
		}
	}

	/**
	 * Writes out the signed license attributes into the provided stream.
	 */
	@Override
	public void writeTo(OutputStream stream) throws IOException, LicenseException, ActivationException {
		byte[] buffer = new byte[4];
		// Signing finishes before any byte is written, so a signing failure leaves the stream
		// untouched.
		byte signed[] = sign();
		try {
			// record type 0xECEBE5F9
			Util.writeUnsigned32(buffer, 0, 3974882809L);
			stream.write(buffer);

			// record version
			Util.writeUnsigned32(buffer, 0, 0x00010100);
			stream.write(buffer);

			byte[] lengthBuffer = new byte[2];

			// length of signed data
			Util.writeUnsigned16(lengthBuffer, 0, signed.length);
			stream.write(lengthBuffer);
		} catch (UtilException ex) {
			throw new LicenseException(errorMessages[2], ex);
		}
		// Outside the try, so an IOException here propagates unwrapped.
		stream.write(signed);
	}

	private static final String[] errorMessages = {"Error signing license data.",
			"RSA/ECB/PKCS1Padding",
			"Error writing license data.",
			" bytes.",
			"License data of ",
			" bytes too long: a ",
			" bit key signs at most "};

	public static boolean signingEnabled;
}
