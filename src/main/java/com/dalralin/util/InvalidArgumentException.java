/*
 * A localized failure for a bad argument, holding only a message key and its parameters, with no
 * cause.
 */
package com.dalralin.util;

import java.io.Serializable;

public class InvalidArgumentException extends LocalizedException {
    private static final long serialVersionUID = 1L;

    public InvalidArgumentException(String messageKey, Serializable... params) {
        super(messageKey, params);
    }
}
