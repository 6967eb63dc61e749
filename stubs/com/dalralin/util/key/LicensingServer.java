/*
 * Stand-in for the maker's licensing server ("Northwind"), which activates licences and answers the expiry
 * heartbeat: a small HTTPS XML-RPC server on this machine that refuses every call, as the real one refuses an
 * installation it does not know. Its TLS key and certificate are made at start and kept in memory.
 * Run: java com.dalralin.util.key.LicensingServer [port]   (default: license.server.port of conf/server.properties)
 */
package com.dalralin.util.key;

import com.dalralin.backup.server.facade.ServerFacade;
import com.dalralin.util.safe.ActivationFactory;
import com.dalralin.util.safe.CryptoUtil;
import com.dalralin.util.safe.KeyStoreUtil;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.Security;
import java.security.cert.Certificate;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocketFactory;

import org.apache.xmlrpc.XmlRpcException;
import org.apache.xmlrpc.server.XmlRpcServerConfigImpl;
import org.apache.xmlrpc.webserver.WebServer;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class LicensingServer {
    public static final String REFUSED = "Refused by the licensing server: ";
    private static final char[] PASSWORD = "stand-in".toCharArray();

    private final WebServer webServer;

    public LicensingServer(int port) throws Exception {
        if (Security.getProvider(BouncyCastleProvider.PROVIDER_NAME) == null) {
            Security.addProvider(new BouncyCastleProvider());
        }
        KeyPair keyPair = CryptoUtil.generateDefaultKeyPair();
        KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
        keyStore.load(null, null);
        keyStore.setKeyEntry("licensing", keyPair.getPrivate(), PASSWORD, new Certificate[] {
                KeyStoreUtil.generateCertificateForSubject(keyPair.getPublic(), keyPair.getPrivate(), "localhost") });
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, PASSWORD);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keyManagers.getKeyManagers(), null, null);
        final SSLServerSocketFactory sockets = context.getServerSocketFactory();

        webServer = new WebServer(port, InetAddress.getByName("localhost")) {
            @Override
            protected ServerSocket createServerSocket(int pPort, int backlog, InetAddress addr) throws IOException {
                return sockets.createServerSocket(pPort, backlog, addr);
            }
        };
        ((XmlRpcServerConfigImpl) webServer.getXmlRpcServer().getConfig()).setEnabledForExtensions(true);
        webServer.getXmlRpcServer().setHandlerMapping(name -> request -> {
            throw new XmlRpcException(REFUSED + request.getMethodName());
        });
    }

    public void start() throws IOException {
        webServer.start();
    }

    public int getPort() {
        return webServer.getPort();
    }

    public void stop() {
        webServer.shutdown();
    }

    public static void main(String[] args) throws Exception {
        String port = args.length > 0 ? args[0] : ServerFacade.getServerProperties().getProperty(ActivationFactory.PORT_SETTING);
        LicensingServer server = new LicensingServer(Integer.parseInt(port.trim()));
        server.start();
        System.out.println("Licensing server stand-in on localhost:" + server.getPort());
    }
}
