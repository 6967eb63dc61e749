package com.dalralin.util.safe;

import static org.junit.Assert.assertEquals;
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
    public interface Echo {
        String echo(String text) throws ServerException;
    }

    public static class EchoHandler implements Echo {
        public String echo(String text) {
            return "echo " + text;
        }
    }

    @Test
    public void callsAnHttpsServerThroughAnInterfaceProxy() throws Exception {
        Security.addProvider(new BouncyCastleProvider());
        String keystore = File.createTempFile("rpc", ".keystore").getPath();
        KeyStoreUtil.createKeystoreWithPassword("rpc", keystore, null, "secret");
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(SslRpcClientFactory.loadKeyManagers(keystore, "secret").getKeyManagers(), null, null);
        final SSLServerSocketFactory sockets = context.getServerSocketFactory();
        WebServer server = new WebServer(0, InetAddress.getByName("localhost")) {
            @Override
            protected ServerSocket createServerSocket(int port, int backlog, InetAddress address) throws IOException {
                return sockets.createServerSocket(port, backlog, address);
            }
        };
        PropertyHandlerMapping mapping = new PropertyHandlerMapping();
        mapping.addHandler(Echo.class.getName(), EchoHandler.class);
        server.getXmlRpcServer().setHandlerMapping(mapping);
        server.start();
        try {
            CertificateTrustManager trust = new CertificateTrustManager(CertificateTrustManager.NONE, CertificateTrustManager.NONE);
            SafeXmlRpcClient client = SslRpcClientFactory.createClient("localhost", server.getPort(), "/RPC2",
                    SslRpcClientFactory.createSslSocketFactory(trust, keystore, "secret"));
            Echo echo = (Echo) new XmlRpcProxyFactory(client).createProxy(Echo.class);
            assertEquals("echo licence", echo.echo("licence"));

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
    public void aWrongKeystorePasswordFailsTheSetUp() throws Exception {
        Security.addProvider(new BouncyCastleProvider());
        String keystore = File.createTempFile("rpc", ".keystore").getPath();
        KeyStoreUtil.createKeystoreWithPassword("rpc", keystore, null, "secret");
        try {
            SslRpcClientFactory.createSslSocketFactory(null, keystore, "wrong");
            fail();
        } catch (ServerException e) {
            assertEquals(SslRpcClientFactory.sslSetupErrorMessage, e.getMessageKey());
        }
    }
}
