/*
 * A LocalizedException subtype that passes a message key and Serializable parameters unchanged to
 * the superclass constructor.
 */
package com.dalralin.backup.server.fs;

import com.dalralin.util.LocalizedException;

import java.io.Serializable;

public class FsException extends LocalizedException {
    private static final long serialVersionUID = 1L;

    public FsException(String messageKey, Serializable... params) {
        super(messageKey, params);
    }
}
