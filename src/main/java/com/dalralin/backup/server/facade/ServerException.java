/*
 * A LocalizedException subtype with three constructors: key with parameters, key with cause, and
 * cause, key and parameters. The second reorders its arguments into the superclass's cause-first
 * form.
 */
package com.dalralin.backup.server.facade;

import com.dalralin.util.LocalizedException;

import java.io.Serializable;

public class ServerException extends LocalizedException {
    private static final long serialVersionUID = 1L;

    public ServerException(String messageKey, Serializable... params) {
        super(messageKey, params);
    }

    public ServerException(String messageKey, Throwable cause) {
        super(cause, messageKey);
    }

    public ServerException(Throwable cause, String messageKey, Serializable... params) {
        super(cause, messageKey, params);
    }
}
