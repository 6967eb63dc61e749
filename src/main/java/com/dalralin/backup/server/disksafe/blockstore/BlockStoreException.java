/*
 * A localized block store error whose constructors take any Object parameters and copy them into a
 * Serializable array.
 */
package com.dalralin.backup.server.disksafe.blockstore;

import com.dalralin.util.LocalizedException;

import java.io.Serializable;
import java.util.Arrays;

public class BlockStoreException extends LocalizedException {
    private static final long serialVersionUID = 1L;

    public BlockStoreException(String messageKey, Object... params) {
        this(null, messageKey, params);
    }

    public BlockStoreException(Throwable cause, String messageKey, Object... params) {
        // Arrays.copyOf into Serializable[] throws ArrayStoreException when a parameter is not
        // Serializable.
        super(cause, messageKey, Arrays.copyOf(params, params.length, Serializable[].class));
    }
}
