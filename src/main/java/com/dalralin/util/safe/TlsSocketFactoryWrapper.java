/*
 * Decorates an SSLSocketFactory: each createSocket delegates to the wrapped factory and then
 * passes the socket through prepare, while the cipher suite queries go straight through.
 */
package com.dalralin.util.safe;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * Hands socket creation on to an SSL socket factory. With forceNewConnections each TLS session is
 * dropped once its handshake is done, so that the next connection makes a full handshake instead of resuming it.
 */
public class TlsSocketFactoryWrapper extends SSLSocketFactory {
    private final SSLSocketFactory factory;
    private final boolean forceNewConnections;

    public TlsSocketFactoryWrapper(SSLSocketFactory factory, boolean forceNewConnections) {
        this.factory = factory;
        this.forceNewConnections = forceNewConnections;
    }

    /**
     * Invalidating the session once its handshake completes removes it from resumption, so the
     * next connection must make a full handshake; the connection already using it keeps working.
     */
    private Socket prepare(Socket socket) {
        // Non-SSL sockets, and all sockets when forceNewConnections is false, are returned
        // unchanged.
        if (forceNewConnections && socket instanceof SSLSocket) {
            ((SSLSocket) socket).addHandshakeCompletedListener(event -> event.getSession().invalidate());
        }
        return socket;
    }

    public String[] getDefaultCipherSuites() { return factory.getDefaultCipherSuites(); }
    public String[] getSupportedCipherSuites() { return factory.getSupportedCipherSuites(); }
    /**
     * The unconnected socket gets the listener now, and it fires when that socket later
     * handshakes.
     */
    public Socket createSocket() throws IOException { return prepare(factory.createSocket()); }
    /**
     * Here TLS is layered over the existing socket s; autoClose decides whether closing the TLS
     * socket also closes s.
     */
    public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException { return prepare(factory.createSocket(s, host, port, autoClose)); }
    public Socket createSocket(String host, int port) throws IOException { return prepare(factory.createSocket(host, port)); }
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException { return prepare(factory.createSocket(host, port, localHost, localPort)); }
    public Socket createSocket(InetAddress host, int port) throws IOException { return prepare(factory.createSocket(host, port)); }
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException { return prepare(factory.createSocket(address, port, localAddress, localPort)); }
}
