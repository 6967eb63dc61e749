/*
 * A localized failure with no cause, thrown when a path has no volume; it holds a message key and
 * its parameters.
 */
package com.dalralin.nat;

import com.dalralin.util.LocalizedException;

import java.io.Serializable;

public class VolumeNotFoundException extends LocalizedException {
    private static final long serialVersionUID = 1L;

    public VolumeNotFoundException(String messageKey, Serializable... params) {
        super(messageKey, params);
    }
}
