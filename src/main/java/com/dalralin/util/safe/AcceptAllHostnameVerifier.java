package com.dalralin.util.safe;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

/** Accepts any host name: the server's certificate is checked by the trust manager instead. */
public class AcceptAllHostnameVerifier implements HostnameVerifier {
    public boolean verify(String hostname, SSLSession session) {
        return true;
    }
}
