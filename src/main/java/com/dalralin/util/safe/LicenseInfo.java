package com.dalralin.util.safe;

import com.dalralin.backup.server.om.uuid.UUID;
import com.dalralin.util.CDP3Feature;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.crypto.Cipher;

import mazz.i18n.annotation.I18NMessage;

/**
 * A licence record read back: the licence in force (held by ConfigFileLock) and the reader of the
 * records the server signs with its own key (the trial). Records from the maker go through SignedManifest.
 */
public class LicenseInfo {
    @I18NMessage("Invalid license record")
    public static final String INVALID_RECORD = "Errors.Main.invalid-license-record";

    private static final LicenseInfo none = new LicenseInfo(null, 0L, 0L, 0L,
            Collections.<Base64Codec>emptyList(), Collections.<CDP3Feature>emptyList());

    private final UUID uuid;
    private final long type;
    private final long flags;
    private final long entryCount;
    private final List<Base64Codec> entries;
    private final List<CDP3Feature> features;

    private LicenseInfo(UUID uuid, long type, long flags, long entryCount, List<Base64Codec> entries, List<CDP3Feature> features) {
        this.uuid = uuid;
        this.type = type;
        this.flags = flags;
        this.entryCount = entryCount;
        this.entries = entries;
        this.features = features;
    }

    LicenseInfo(SignedManifest manifest) {
        this(manifest.getUuid(), manifest.getType(), manifest.getFlags(), manifest.getEntryCount(),
                manifest.getEntries(), manifest.getFeatures());
    }

    /** the licence in force, or an empty one when there is none */
    public static LicenseInfo getInstance() {
        LicenseInfo current = getCurrent();
        return current == null ? none : current;
    }

    /** the licence in force, or null */
    public static LicenseInfo getCurrent() {
        return ConfigFileLock.getInstance().getLicense();
    }

    /** reads the licence files again (after an activation wrote license.key) */
    public void reload() {
        ConfigFileLock.getInstance().reload();
    }

    /**
     * Reads a record as SignedLicenseData writes it (type, version, length, body signed with the private key),
     * checking it with the given public key.
     */
    public static LicenseInfo read(byte[] data, PublicKey key) throws LicenseException {
        try {
            ByteBuffer in = ByteBuffer.wrap(data);
            if (unsigned(in.getInt()) != 3974882809L || in.getInt() != 0x00010100) {
                throw new LicenseException(INVALID_RECORD);
            }
            byte[] signed = new byte[in.getShort() & 0xFFFF];
            in.get(signed);
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, key);
            ByteBuffer body = ByteBuffer.wrap(cipher.doFinal(signed));

            long low = field(body, 3974882810L).getLong();
            long high = field(body, 3974882811L).getLong();
            long entryCount = unsigned(field(body, 3974882812L).getInt());
            long type = unsigned(field(body, 3974882813L).getInt());
            long flags = unsigned(field(body, 3974882814L).getInt());
            List<Base64Codec> entries = new ArrayList<>();
            for (int count = field(body, 3974882815L).getShort() & 0xFFFF; count > 0; count--) {
                long id = unsigned(body.getInt());
                byte[] text = new byte[body.getShort() & 0xFFFF];
                body.get(text);
                entries.add(new Base64Codec(id, new String(text, StandardCharsets.UTF_8)));
            }
            List<CDP3Feature> features = new ArrayList<>();
            for (int count = field(body, 3974882817L).getShort() & 0xFFFF; count > 0; count--) {
                features.add(new CDP3Feature(unsigned(body.getInt()), unsigned(body.getInt())));
            }

            int length = body.position();
            byte[] digest = new byte[20];
            body.get(digest);
            MessageDigest expected = MessageDigest.getInstance(CryptoUtil.DIGEST_ALGORITHM);
            expected.update(body.array(), 0, length);
            if (body.hasRemaining() || !MessageDigest.isEqual(digest, expected.digest()) || !isKnownType(type)) {
                throw new LicenseException(INVALID_RECORD);
            }
            return new LicenseInfo(new UUID(high, low), type, flags, entryCount, entries, features);
        } catch (GeneralSecurityException | BufferUnderflowException e) {
            throw new LicenseException(INVALID_RECORD, e);
        }
    }

    private static ByteBuffer field(ByteBuffer in, long id) throws LicenseException {
        if (unsigned(in.getInt()) != id) {
            throw new LicenseException(INVALID_RECORD);
        }
        return in;
    }

    private static long unsigned(int value) {
        return Integer.toUnsignedLong(value);
    }

    private static boolean isKnownType(long type) {
        for (long known : Activatable.knownTypes) {
            if (known == type) {
                return true;
            }
        }
        return false;
    }

    public UUID getUuid() {
        return uuid;
    }

    public long getProductId() {
        return type;
    }

    public boolean isTrial() {
        return (flags & Activatable.TRIAL_FLAG) != 0;
    }

    /** the text of an entry, or null */
    public String getEntry(long id) {
        for (Base64Codec entry : entries) {
            if (entry.getId() == id) {
                return entry.getText();
            }
        }
        return null;
    }

    /** the value of a feature, 0 when the licence does not have it */
    public long getFeature(long id) {
        for (CDP3Feature feature : features) {
            if (feature.getId() == id) {
                return feature.getValue();
            }
        }
        return 0L;
    }

    /** the expiry time, or null when the licence does not expire */
    public Date getExpiration() {
        String expires = getEntry(Activatable.EXPIRES_ENTRY);
        return expires == null ? null : new Date(Long.parseLong(expires));
    }

    /** the licence data (kept in the service data to notice a changed licence) */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(uuid).append(' ').append(SignedManifest.typeNameFromId(type)).append(' ')
                .append(Long.toHexString(flags)).append(' ').append(entryCount);
        for (Base64Codec entry : entries) {
            sb.append(' ').append(entry);
        }
        for (CDP3Feature feature : features) {
            sb.append(' ').append(feature);
        }
        return sb.toString();
    }
}
