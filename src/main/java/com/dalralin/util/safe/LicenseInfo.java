package com.dalralin.util.safe;

import com.dalralin.backup.server.om.uuid.UUID;
import com.dalralin.util.CDP3Feature;

import java.security.PublicKey;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import mazz.i18n.annotation.I18NMessage;

/**
 * A licence record read back: the licence in force (held by ConfigFileLock) and the reader of the
 * records the server signs with its own key (the trial), both parsed by SignedManifest.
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

    /** reads a record as SignedLicenseData writes it, checking it with the given public key */
    public static LicenseInfo read(byte[] data, PublicKey key) throws LicenseException {
        try {
            return new LicenseInfo(new SignedManifest(data, 0, data.length, key));
        } catch (LicenseException e) {
            throw e;
        } catch (ActivationException e) {
            throw new LicenseException(INVALID_RECORD, e);
        }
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
