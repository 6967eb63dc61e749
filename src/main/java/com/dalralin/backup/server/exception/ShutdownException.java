/*
 * Wraps any failure while stopping a server service in a localized exception that keeps the cause.
 */
package com.dalralin.backup.server.exception;

import com.dalralin.util.LocalizedException;

public class ShutdownException extends LocalizedException {
    private static final long serialVersionUID = 1L;

    public ShutdownException(Throwable cause) {
        super(cause);
    }
}
