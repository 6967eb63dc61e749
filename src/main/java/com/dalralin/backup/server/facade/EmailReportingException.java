/*
 * Checked exception type carrying a message key, optional Serializable parameters and an optional
 * cause, each constructor forwarding its arguments unchanged to LocalizedException.
 */
package com.dalralin.backup.server.facade;

import com.dalralin.util.LocalizedException;

import java.io.Serializable;

public class EmailReportingException extends LocalizedException {
    /**
     * Fixed serialization version; change it only when the serialized form becomes incompatible.
     */
    private static final long serialVersionUID = 1L;

    public EmailReportingException() {
        super();
    }

    public EmailReportingException(String messageKey) {
        super(messageKey);
    }

    /**
     * Parameters must be Serializable, as the superclass constructor requires.
     */
    public EmailReportingException(String messageKey, Serializable ... params) {
        super(messageKey, params);
    }

    public EmailReportingException(Throwable throwable, String messageKey) {
        super(throwable, messageKey);
    }

    /**
     * The cause comes before the message key, the same order the superclass uses.
     */
    public EmailReportingException(Throwable throwable, String messageKey, Serializable ... params) {
        super(throwable, messageKey, params);
    }

    public EmailReportingException(Throwable throwable) {
        super(throwable);
    }
}
