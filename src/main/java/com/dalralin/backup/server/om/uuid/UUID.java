/*
 * Keeps a 128-bit identifier as two longs, which JPA embeds as the non-null columns IDMOST and
 * IDLEAST. Parsing, random creation and the text form all go through java.util.UUID, so the text
 * is the standard hyphenated form.
 */
package com.dalralin.backup.server.om.uuid;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Embeddable;

/**
 * The server's serializable 128-bit identifier, stored as its two halves.
 */
@Embeddable
public class UUID implements Serializable {
    private static final long serialVersionUID = 1L;

    @Column(name = "IDMOST", nullable = false)
    private long idMost;

    @Column(name = "IDLEAST", nullable = false)
    private long idLeast;

    /** a new random identifier */
    public UUID() {
        this(java.util.UUID.randomUUID());
    }

    public UUID(String uuid) {
        // A malformed string makes java.util.UUID.fromString throw IllegalArgumentException.
        this(java.util.UUID.fromString(uuid));
    }

    public UUID(long high, long low) {
        this.idMost = high;
        this.idLeast = low;
    }

    private UUID(java.util.UUID uuid) {
        this(uuid.getMostSignificantBits(), uuid.getLeastSignificantBits());
    }

    public static UUID fromString(String uuid) {
        return new UUID(uuid);
    }

    @Override
    public String toString() {
        return new java.util.UUID(idMost, idLeast).toString();
    }

    @Override
    public boolean equals(Object o) {
        // Two identifiers are equal only when both halves match, so equal text means equal
        // objects.
        return o instanceof UUID && ((UUID) o).idMost == idMost && ((UUID) o).idLeast == idLeast;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(idMost) * 31 + Long.hashCode(idLeast);
    }
}
