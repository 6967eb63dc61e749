/*
 * A localized worker failure that carries its cause together with a resource bundle message key
 * and that key's parameters.
 */
package com.dalralin.backup.server.worker;

import com.dalralin.util.LocalizedException;

import java.io.Serializable;

public class WorkerException extends LocalizedException {
    private static final long serialVersionUID = 1L;

    public WorkerException(Throwable cause, String messageKey, Serializable... params) {
        super(cause, messageKey, params);
    }
}
