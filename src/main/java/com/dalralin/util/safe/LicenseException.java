/*
 * An ActivationException for licence errors, built from an i18n message key and optionally a
 * cause.
 */
package com.dalralin.util.safe;

public class LicenseException extends ActivationException {
    private static final long serialVersionUID = 1L;

    public LicenseException(String messageKey) {
        super(messageKey);
    }

    public LicenseException(String messageKey, Throwable cause) {
        super(messageKey, cause);
    }
}
