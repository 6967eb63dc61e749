package org.apache.xmlrpc.client;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSocketFactory;

/** SHELL (to be written) */
public class XmlRpcSunHttpsTransportFactory extends XmlRpcSunHttpTransportFactory {
    public XmlRpcSunHttpsTransportFactory(XmlRpcClient client, HostnameVerifier verifier, SSLSocketFactory factory) {
        super(client);
    }
}
