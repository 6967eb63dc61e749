/*
 * A localized failure from the byte buffer helpers, such as a read or write that runs past the
 * buffer's end.
 */
package com.dalralin.util;

import java.io.Serializable;

public class UtilException extends LocalizedException {
    private static final long serialVersionUID = 1L;

    public UtilException(String messageKey, Serializable... params) {
        super(messageKey, params);
    }
}
