/*
 * Builds a licence record in memory and turns it into bytes. The constructor seeds the creation
 * and expiry entries, and callers then add entries, features and flags. serialize sizes its buffer
 * with computeLength, writes each field big-endian through Util and appends the digest.
 * computeLength and serialize must agree on the layout: the buffer is exactly the computed size,
 * so any mismatch ends in a buffer-too-short UtilException.
 */
package com.dalralin.util.safe;

import com.dalralin.backup.server.om.uuid.UUID;
import com.dalralin.util.CDP3Feature;
import com.dalralin.util.Util;
import com.dalralin.util.UtilException;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

import mazz.i18n.annotation.I18NMessage;

/**
 * A licence record: id, type (product), flags, text entries and features, serialized in the form
 * SignedManifest parses after decryption, followed by the SHA-1 digest of what precedes it.
 * The creation and expiry times (ms) are its first two entries.
 */
public abstract class AbstractRecord {
    @I18NMessage("Error serializing the license record")
    public static final String SERIALIZE_FAILED = "Errors.Main.error-serializing-the-license-record";

    protected KeyPair keyPair;
    private final UUID recordId;
    private final long productId;
    private long flags;
    private final List<Base64Codec> entries = new ArrayList<>();
    private final List<CDP3Feature> features = new ArrayList<>();

    public AbstractRecord(UUID recordId, long creationDate, long expirationDate, long productId) {
        this.recordId = recordId;
        this.productId = productId;
        addEntry(Activatable.CREATED_ENTRY, Long.toString(creationDate));
        addEntry(Activatable.EXPIRES_ENTRY, Long.toString(expirationDate));
    }

    public void addEntry(long id, String text) {
        entries.add(new Base64Codec(id, text));
    }

    public void addFeature(long id, long value) {
        features.add(new CDP3Feature(id, value));
    }

    public void setFlags(long flags) {
        this.flags = flags;
    }

    /** the length of the serialized record, digest included */
    protected int computeLength() throws LicenseException {
        // The 5*4 and 3*4 terms together cover the eight 4-byte header fields that serialize
        // writes, and 2*8 covers the two halves of the record id, 48 bytes in all.
        int length = 5 * 4 + 2 * 8 + 3 * 4;
        length += 4 + 2;
        for (Base64Codec entry : entries) {
            // Text length is counted in UTF-8 bytes, matching what serialize copies, not in chars.
            length += 4 + 2 + entry.getText().getBytes(StandardCharsets.UTF_8).length;
        }
        length += 4 + 2 + 8 * features.size();
        // For example, the two time entries as 13-digit strings and no features give 48 + 6 +
        // 2*(6+13) + 6 + 20 = 118 bytes.
        return length + 20;
    }

    /** the key pair that signs the record: the server's own unless one was set */
    protected void loadKeyPair() throws ActivationException {
        // Loading is lazy; once a pair is present, later calls reuse it.
        if (keyPair == null) {
            keyPair = CryptoUtil.loadKeyPairFromProperty();
        }
    }

    protected byte[] serialize() throws LicenseException {
        byte[] buffer = new byte[computeLength()];
        // Converts the record id through its string form to reach its two 64-bit halves.
        java.util.UUID uuid = java.util.UUID.fromString(recordId.toString());
        try {
            int position = writeField(buffer, 0, 3974882810L);
            // The least significant half comes first and the most significant half second, each
            // after its own fixed field.
            Util.writeUnsigned64(buffer, position, uuid.getLeastSignificantBits());
            position = writeField(buffer, position + 8, 3974882811L);
            Util.writeUnsigned64(buffer, position, uuid.getMostSignificantBits());
            position = writeField(buffer, position + 8, 3974882812L);
            // The entry count appears twice: here as a 4-byte header field, and again later as a
            // 2-byte count before the entries.
            position = writeField(buffer, position, entries.size());
            position = writeField(buffer, position, 3974882813L);
            position = writeField(buffer, position, productId);
            position = writeField(buffer, position, 3974882814L);
            position = writeField(buffer, position, flags);

            position = writeField(buffer, position, 3974882815L);
            // The count field is 16 bits wide, so it holds at most 65535.
            Util.writeUnsigned16(buffer, position, entries.size());
            position += 2;
            for (Base64Codec entry : entries) {
                byte[] text = entry.getText().getBytes(StandardCharsets.UTF_8);
                position = writeField(buffer, position, entry.getId());
                // Each entry is its id, a 16-bit byte length and the raw UTF-8 bytes; position
                // then moves past both the length and the text.
                Util.writeUnsigned16(buffer, position, text.length);
                System.arraycopy(text, 0, buffer, position + 2, text.length);
                position += 2 + text.length;
            }

            position = writeField(buffer, position, 3974882817L);
            Util.writeUnsigned16(buffer, position, features.size());
            position += 2;
            for (CDP3Feature feature : features) {
                position = writeField(buffer, position, feature.getId());
                // A feature takes two 4-byte fields, so its id and value are stored in their low
                // 32 bits only.
                position = writeField(buffer, position, feature.getValue());
            }

            MessageDigest digest = MessageDigest.getInstance(CryptoUtil.DIGEST_ALGORITHM);
            // The digest covers every byte written so far, from the header through the features,
            // and lands right after them in the last 20 bytes of the buffer.
            digest.update(buffer, 0, position);
            System.arraycopy(digest.digest(), 0, buffer, position, 20);
        } catch (UtilException | GeneralSecurityException e) {
            // Buffer overruns and a missing digest algorithm both end up as one LicenseException.
            throw new LicenseException(SERIALIZE_FAILED, e);
        }
        return buffer;
    }

    private static int writeField(byte[] buffer, int position, long value) throws UtilException {
        // Returns the next position so that calls can be chained along the buffer.
        Util.writeUnsigned32(buffer, position, value);
        return position + 4;
    }

    public abstract void writeTo(OutputStream stream) throws IOException, LicenseException, ActivationException;
}
