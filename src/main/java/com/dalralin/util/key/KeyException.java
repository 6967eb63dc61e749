/*
 * A localized failure that wraps a cause with a message key and takes no message parameters.
 */
package com.dalralin.util.key;

import com.dalralin.util.LocalizedException;

public class KeyException extends LocalizedException {
    private static final long serialVersionUID = 1L;

    public KeyException(Throwable cause, String messageKey) {
        super(cause, messageKey);
    }
}
