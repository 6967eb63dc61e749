/*
 * Exceptions whose message is built from a resource bundle key and its parameters. Every
 * constructor funnels into the three-argument one, which also hands the key to Exception as the
 * raw message.
 */
package com.dalralin.util;

import java.io.Serializable;

import mazz.i18n.Msg;

/**
 * An exception whose message is a resource bundle key with its parameters, resolved through the bundle.
 */
public class LocalizedException extends Exception {
    private static final long serialVersionUID = 1L;

    private final String messageKey;
    private final Serializable[] params;

    public LocalizedException() {
        // Casting null to Throwable steers the call to the cause-first constructors rather than
        // the String ones.
        this((Throwable) null, null);
    }

    public LocalizedException(String messageKey) {
        this((Throwable) null, messageKey);
    }

    public LocalizedException(String messageKey, Serializable... params) {
        this((Throwable) null, messageKey, params);
    }

    public LocalizedException(Throwable cause) {
        this(cause, null);
    }

    public LocalizedException(Throwable cause, String messageKey) {
        // Passes an empty parameter array, not null, so the bundle lookup always receives an
        // array.
        this(cause, messageKey, new Serializable[0]);
    }

    public LocalizedException(Throwable cause, String messageKey, Serializable... params) {
        super(messageKey, cause);
        this.messageKey = messageKey;
        this.params = params;
    }

    public String getMessageKey() {
        return messageKey;
    }

    @Override
    public String getMessage() {
        // Without a key, the message falls back to the cause's toString, or to null when there is
        // no cause either.
        if (messageKey == null) {
            return getCause() == null ? null : getCause().toString();
        }
        return Msg.createMsg(messageKey, (Object[]) params).toString();
    }
}
