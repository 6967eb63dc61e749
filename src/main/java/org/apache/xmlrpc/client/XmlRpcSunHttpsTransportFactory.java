/*
 * Makes each XML-RPC transport open its connections through java.net and then fit every HTTPS
 * connection with the supplied HostnameVerifier and SSLSocketFactory, in place of the JVM-wide
 * defaults.
 */
package org.apache.xmlrpc.client;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

/** The project's own HTTPS transport: java.net connections with the given HostnameVerifier and SSLSocketFactory. */
public class XmlRpcSunHttpsTransportFactory extends XmlRpcSunHttpTransportFactory {
    private final HostnameVerifier verifier;
    private final SSLSocketFactory factory;

    public XmlRpcSunHttpsTransportFactory(XmlRpcClient client, HostnameVerifier verifier, SSLSocketFactory factory) {
        super(client);
        this.verifier = verifier;
        this.factory = factory;
    }

    @Override
    public XmlRpcTransport getTransport() {
        // Each call returns a new transport, and all of them share the same verifier and factory.
        return new XmlRpcSunHttpTransport(getClient()) {
            @Override
            protected URLConnection newURLConnection(URL url) throws IOException {
                URLConnection connection = super.newURLConnection(url);
                // A plain http URL gives a connection that is not HTTPS, which is left as is; for
                // HTTPS, both setters throw IllegalArgumentException on null.
                if (connection instanceof HttpsURLConnection) {
                    ((HttpsURLConnection) connection).setHostnameVerifier(verifier);
                    ((HttpsURLConnection) connection).setSSLSocketFactory(factory);
                }
                return connection;
            }
        };
    }
}
