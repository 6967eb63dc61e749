/*
 * A LocalizedException subtype whose only constructor passes a cause and message key to the
 * superclass.
 */
package com.dalralin.backup.server.facade;

import com.dalralin.util.LocalizedException;

public class TaskException extends LocalizedException {
    private static final long serialVersionUID = 1L;

    public TaskException(Throwable cause, String messageKey) {
        super(cause, messageKey);
    }
}
