package com.dalralin.util.key;

import java.io.Serializable;
import java.util.Date;

/** SHELL (to be written) */
public class Expiration implements Serializable {
    private static final long serialVersionUID = 1L;

    public boolean isExpired() {
        throw new UnsupportedOperationException();
    }

    public Date getExpireDate() {
        throw new UnsupportedOperationException();
    }
}
