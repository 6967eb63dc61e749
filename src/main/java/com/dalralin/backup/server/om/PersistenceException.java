/*
 * A LocalizedException subtype that passes its cause, message key and Serializable parameters
 * unchanged to the superclass constructor.
 */
package com.dalralin.backup.server.om;

import com.dalralin.util.LocalizedException;

import java.io.Serializable;

public class PersistenceException extends LocalizedException {
    private static final long serialVersionUID = 1L;

    public PersistenceException(Throwable cause, String messageKey, Serializable... params) {
        super(cause, messageKey, params);
    }
}
