/*
 * Starts a loopback HTTPS XML-RPC WebServer whose key store holds a certificate for a chosen host
 * name, and serves the Echo handler there. client() builds a SafeXmlRpcClient through
 * SslRpcClientFactory with a key store of its own, and echo() wraps that client in an Echo proxy.
 * The tests check a round trip, Object methods answered locally, the error key of a disabled
 * client, refusal of a certificate for another host, and the error key of a wrong keystore
 * password. Each test that starts a server shuts it down in finally.
 */
package com.dalralin.util.safe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.dalralin.backup.server.facade.ServerException;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.security.Security;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocketFactory;

import org.apache.xmlrpc.server.PropertyHandlerMapping;
import org.apache.xmlrpc.webserver.WebServer;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.junit.Test;

/** The TLS XML-RPC client calling a loopback HTTPS XML-RPC server through an interface proxy. */
public class SslRpcClientFactoryTest {
    /**
     * Registered on the server under its full class name and turned into a client proxy; echo
     * declares ServerException because the tests expect call failures to reach the caller as that
     * exception.
     */
    public interface Echo {
        String echo(String text) throws ServerException;
    }

    /**
     * PropertyHandlerMapping creates the handler by reflection, so it has to be a public static
     * class with a public no-argument constructor.
     */
    public static class EchoHandler implements Echo {
        public String echo(String text) {
            return "echo " + text;
        }
    }

    /** a loopback HTTPS XML-RPC server with the Echo handler and a certificate issued for the host */
    private static WebServer echoServer(String host) throws Exception {
        // Security.addProvider returns -1 and changes nothing when the provider is already
        // installed, so calling it in every test is harmless.
        Security.addProvider(new BouncyCastleProvider());
        String keystore = File.createTempFile("rpc", ".keystore").getPath();
        // The host becomes the certificate's subject; the host-mismatch test passes a name other
        // than localhost.
        KeyStoreUtil.createKeystoreForSubject("rpc", keystore, null, "secret", host);
        SSLContext context = SSLContext.getInstance("TLS");
        // Only key managers are given; null trust managers and a null random source select the
        // JSSE defaults.
        context.init(SslRpcClientFactory.loadKeyManagers(keystore, "secret").getKeyManagers(), null, null);
        final SSLServerSocketFactory sockets = context.getServerSocketFactory();
        // Port 0 lets the system pick a free port, read back with getPort when the client is
        // built. The override makes WebServer listen on TLS sockets, bound to localhost, instead
        // of plain ones.
        WebServer server = new WebServer(0, InetAddress.getByName("localhost")) {
            @Override
            protected ServerSocket createServerSocket(int port, int backlog, InetAddress address) throws IOException {
                return sockets.createServerSocket(port, backlog, address);
            }
        };
        PropertyHandlerMapping mapping = new PropertyHandlerMapping();
        // The handler name is Echo's full class name, so the echo call only reaches EchoHandler if
        // the proxy names its calls the same way.
        mapping.addHandler(Echo.class.getName(), EchoHandler.class);
        server.getXmlRpcServer().setHandlerMapping(mapping);
        server.start();
        return server;
    }

    private static SafeXmlRpcClient client(WebServer server) throws Exception {
        String keystore = File.createTempFile("rpc", ".keystore").getPath();
        // The client gets a keystore of its own, made without a host subject.
        KeyStoreUtil.createKeystoreWithPassword("rpc", keystore, null, "secret");
        CertificateTrustManager trust = new CertificateTrustManager(CertificateTrustManager.NONE, CertificateTrustManager.NONE);
        // The client connects by the name localhost, which the server certificate has to match.
        return SslRpcClientFactory.createClient("localhost", server.getPort(), "/RPC2",
                SslRpcClientFactory.createSslSocketFactory(trust, keystore, "secret"));
    }

    private static Echo echo(SafeXmlRpcClient client) {
        return (Echo) new XmlRpcProxyFactory(client).createProxy(Echo.class);
    }

    @Test
    public void callsAnHttpsServerThroughAnInterfaceProxy() throws Exception {
        WebServer server = echoServer("localhost");
        try {
            SafeXmlRpcClient client = client(server);
            Echo echo = echo(client);
            assertEquals("echo licence", echo.echo("licence"));
            // the methods of Object stay on this side
            assertTrue(echo.equals(echo) && !echo.equals(echo(client)));
            assertEquals(echo.hashCode(), echo.hashCode());
            assertNotNull(echo.toString());

            // With the client disabled, the proxied call must fail with a ServerException whose
            // message key is contactErrorMessage.
            client.setEnabled(false);
            try {
                echo.echo("licence");
                fail();
            } catch (ServerException e) {
                assertEquals(XmlRpcProxyFactory.contactErrorMessage, e.getMessageKey());
            }
        } finally {
            server.shutdown();
        }
    }

    @Test
    public void aCertificateIssuedForAnotherHostIsRefused() throws Exception {
        // The certificate names elsewhere.example while the client connects to localhost, so the
        // call must fail, reported as a ServerException.
        WebServer server = echoServer("elsewhere.example");
        try {
            echo(client(server)).echo("licence");
            fail();
        } catch (ServerException expected) {
        } finally {
            server.shutdown();
        }
    }

    @Test
    public void aWrongKeystorePasswordFailsTheSetUp() throws Exception {
        // Added here as well, since this test starts no server and may run alone.
        Security.addProvider(new BouncyCastleProvider());
        String keystore = File.createTempFile("rpc", ".keystore").getPath();
        KeyStoreUtil.createKeystoreWithPassword("rpc", keystore, null, "secret");
        try {
            // A keystore made with "secret" and opened with "wrong" must fail the set-up with a
            // ServerException carrying sslSetupErrorMessage.
            SslRpcClientFactory.createSslSocketFactory(null, keystore, "wrong");
            fail();
        } catch (ServerException e) {
            assertEquals(SslRpcClientFactory.sslSetupErrorMessage, e.getMessageKey());
        }
    }
}
