/*
 * A LocalizedException subtype whose three constructors pass a message key, a cause, or a cause
 * followed by a key straight to the superclass.
 */
package com.dalralin.backup.server.exception;

import com.dalralin.util.LocalizedException;

public class StartupException extends LocalizedException {
    private static final long serialVersionUID = 1L;

    public StartupException(String messageKey) {
        super(messageKey);
    }

    public StartupException(Throwable cause) {
        super(cause);
    }

    public StartupException(Throwable cause, String messageKey) {
        super(cause, messageKey);
    }
}
