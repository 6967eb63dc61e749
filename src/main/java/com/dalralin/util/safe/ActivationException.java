/*
 * A localized activation failure, built from a message key with parameters, from a key and a
 * cause, or from a cause, a key and parameters.
 */
package com.dalralin.util.safe;

import com.dalralin.util.LocalizedException;

import java.io.Serializable;

public class ActivationException extends LocalizedException {
    private static final long serialVersionUID = 1L;

    /** Counts the failures seen by the guarded code paths. */
    public static int counter;

    public ActivationException(String messageKey, Serializable... params) {
        super(messageKey, params);
    }

    /**
     * Takes the key before the cause, unlike the other constructor with a cause, and passes no
     * parameters.
     */
    public ActivationException(String messageKey, Throwable cause) {
        super(cause, messageKey);
    }

    public ActivationException(Throwable cause, String messageKey, Serializable... params) {
        super(cause, messageKey, params);
    }
}
