package com.dalralin.util.key;

import java.io.Serializable;
import java.util.Date;

/** The licensing server's answer to the expiry heartbeat. */
public class Expiration implements Serializable {
    private static final long serialVersionUID = 1L;

    private boolean expired;
    private Date expireDate;

    public boolean isExpired() {
        return expired;
    }

    public Date getExpireDate() {
        return expireDate;
    }
}
