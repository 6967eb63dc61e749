/*
 * Writes a SignedLicenseData record with a freshly generated key pair and reads it back with
 * LicenseInfo, checking that every field survives. It also checks that a different public key and
 * the SignedManifest parser both refuse the bytes, and that a record too long for its key cannot
 * be written.
 */
package com.dalralin.util.safe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.dalralin.backup.server.om.uuid.UUID;

import java.io.ByteArrayOutputStream;
import java.security.KeyPair;
import java.util.Date;

import org.junit.Test;

/** Signed licence records: written with a private key, read back with its public key. */
public class SignedLicenseDataTest {
    /**
     * Sets the record's keyPair before writeTo so the record is signed with the pair under test;
     * the returned bytes are what LicenseInfo.read receives.
     */
    private static byte[] write(SignedLicenseData record, KeyPair pair) throws Exception {
        record.keyPair = pair;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        record.writeTo(out);
        return out.toByteArray();
    }

    @Test
    public void writesARecordThatItsPublicKeyReadsBack() throws Exception {
        KeyPair pair = CryptoUtil.generateKeyPair(2048);
        UUID id = new UUID();
        SignedLicenseData record = new SignedLicenseData(id, 1000L, 2000L, Activatable.STANDARD_EDITION);
        record.setFlags(Activatable.TRIAL_FLAG);
        record.addEntry(Activatable.COMPANY_ENTRY, "Dalralin");
        record.addFeature(Activatable.MYSQL_ADDON_FEATURE, 1L);
        byte[] data = write(record, pair);

        LicenseInfo info = LicenseInfo.read(data, pair.getPublic());
        assertEquals(id, info.getUuid());
        assertEquals(Activatable.STANDARD_EDITION, info.getProductId());
        assertTrue(info.isTrial());
        assertEquals("Dalralin", info.getEntry(Activatable.COMPANY_ENTRY));
        assertEquals(1L, info.getFeature(Activatable.MYSQL_ADDON_FEATURE));
        assertEquals(new Date(2000L), info.getExpiration());

        // A public key from another pair must fail the read with LicenseException.
        try {
            LicenseInfo.read(data, CryptoUtil.generateKeyPair(2048).getPublic());
            fail();
        } catch (LicenseException expected) {
        }
        // The same bytes are not a signed manifest, so parsing them as one must throw
        // ActivationException.
        try {
            new SignedManifest(data, 0, data.length);
            fail();
        } catch (ActivationException expected) {
        }
    }

    @Test
    public void refusesARecordTooLongForTheKey() throws Exception {
        SignedLicenseData record = new SignedLicenseData(new UUID(), 1000L, 2000L, Activatable.STANDARD_EDITION);
        // 300 NUL chars, each replaced by 'x', give a 300-character company entry; that makes the
        // record too long for a 2048-bit key, so writing must throw LicenseException.
        record.addEntry(Activatable.COMPANY_ENTRY, new String(new char[300]).replace('\0', 'x'));
        try {
            write(record, CryptoUtil.generateKeyPair(2048));
            fail();
        } catch (LicenseException expected) {
        }
    }
}
