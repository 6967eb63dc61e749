/*
 * A localized failure from reading native volume data, carrying its cause, a message key and the
 * key's parameters.
 */
package com.dalralin.nat;

import com.dalralin.util.LocalizedException;

import java.io.Serializable;

public class NativeException extends LocalizedException {
    private static final long serialVersionUID = 1L;

    public NativeException(Throwable cause, String messageKey, Serializable... params) {
        super(cause, messageKey, params);
    }
}
