package com.dalralin.util.safe;

import com.dalralin.GlobalUtil;
import com.dalralin.backup.server.facade.ServerException;
import com.dalralin.backup.server.facade.ServerFacade;
import com.dalralin.backup.server.facade.ServerProperties;
import com.dalralin.util.key.Activation;

import java.io.File;
import java.io.IOException;
import java.security.KeyStoreException;

import javax.net.ssl.SSLSocketFactory;

import mazz.i18n.annotation.I18NMessage;

/**
 * Makes Activation proxies: XML-RPC over TLS (SslRpcClientFactory, XmlRpcProxyFactory) to the licensing server
 * whose host and port are the settings license.server.host and license.server.port of conf/server.properties.
 * The client presents the server's own key pair (kept in conf/license.keystore); the licensing server's
 * certificate is not checked against key files (trust level NONE), only its host name: what it sends back is a
 * licence that SignedManifest checks.
 */
public class ActivationFactory {
    @I18NMessage("Could not set up the connection to the licensing server")
    public static final String CONNECTION_SETUP_FAILED = "Errors.Main.could-not-set-up-the-connection-to-the-licensing-server";

    public static final String HOST_SETTING = "license.server.host";
    public static final String PORT_SETTING = "license.server.port";
    public static final String DEFAULT_HOST = "localhost";
    public static final String DEFAULT_PORT = "8443";
    public static final String SERVICE_URI = "/xmlrpc";
    public static final String KEYSTORE_FILE = "license.keystore";
    private static final String KEYSTORE_ALIAS = "license";
    /**
     * The same password creates the keystore and opens it; a different value leaves an existing
     * license.keystore unopenable.
     */
    private static final String KEYSTORE_PASSWORD = "license";

    /**
     * Created eagerly; it holds no state, so one instance serves every caller.
     */
    private static final ActivationFactory instance = new ActivationFactory();

    public static ActivationFactory getInstance() {
        return instance;
    }

    /**
     * Each call builds a new socket factory, client and proxy; nothing is cached.
     */
    public Activation getActivation() throws ActivationException {
        return createActivator();
    }

    public Activation createActivator() throws ActivationException {
        try {
            ServerProperties settings = ServerFacade.getServerProperties();
            String host = setting(settings, HOST_SETTING, DEFAULT_HOST);
            // A port that is not a number ends as an ActivationException, caught below.
            int port = Integer.parseInt(setting(settings, PORT_SETTING, DEFAULT_PORT));
            File keystore = new File(GlobalUtil.configDir, KEYSTORE_FILE);
            // Created only once, from the key pair in the property; an existing file is used as it
            // is, even if that key pair has since changed.
            if (!keystore.exists()) {
                KeyStoreUtil.createKeystoreWithPassword(KEYSTORE_ALIAS, keystore.getPath(),
                        CryptoUtil.loadKeyPairFromProperty(), KEYSTORE_PASSWORD);
            }
            SSLSocketFactory factory = SslRpcClientFactory.createSslSocketFactory(
                    new CertificateTrustManager(CertificateTrustManager.NONE, CertificateTrustManager.NONE),
                    keystore.getPath(), KEYSTORE_PASSWORD);
            SafeXmlRpcClient client = SslRpcClientFactory.createClient(host, port, SERVICE_URI, factory);
            return (Activation) new XmlRpcProxyFactory(client).createProxy(Activation.class);
        } catch (IOException | KeyStoreException | ServerException | NumberFormatException e) {
            throw new ActivationException(e, CONNECTION_SETUP_FAILED);
        }
    }

    private static String setting(ServerProperties settings, String key, String defaultValue) {
        String value = settings.getProperty(key);
        // A blank or whitespace-only setting counts as unset; values are trimmed, so " 9443 "
        // gives "9443".
        return value == null || value.trim().isEmpty() ? defaultValue : value.trim();
    }
}
