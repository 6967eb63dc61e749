/*
 * A localized exception for a failed cache refresh, carrying the cause, a message key and
 * serializable parameters.
 */
package com.dalralin.backup.server.cache;

import com.dalralin.util.LocalizedException;

import java.io.Serializable;

public class CacheUpdateException extends LocalizedException {
    private static final long serialVersionUID = 1L;

    public CacheUpdateException(Throwable cause, String messageKey, Serializable... params) {
        super(cause, messageKey, params);
    }
}
