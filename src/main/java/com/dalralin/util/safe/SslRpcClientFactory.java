package com.dalralin.util.safe;

import com.dalralin.backup.server.facade.ServerException;

import java.io.File;
import java.io.FileInputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.KeyStore;
import java.security.SecureRandom;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

import mazz.i18n.annotation.I18NMessage;

import org.apache.log4j.Logger;
import org.apache.xmlrpc.client.XmlRpcClientConfigImpl;
import org.apache.xmlrpc.client.XmlRpcSunHttpsTransportFactory;
import org.apache.xmlrpc.client.XmlRpcTransportFactory;

public class SslRpcClientFactory {
    private static final String[] strings = new String[] {decodeString(toXorChars("e")),decodeString(toXorChars("e")),decodeString(toXorChars("Jnv\u0001\u0008B`\u001a_?`U_^zGqv\u0016z")),decodeString(toXorChars("Xhi")),decodeString(toXorChars("AVTto\"\u001a")),decodeString(toXorChars("WQHC(2OUM>{M]\u000c1wZ\u001aA;|B]I(a")),decodeString(toXorChars("zWN\\")),decodeString(toXorChars("(\u000c\u0015")),decodeString(toXorChars("Foi")),decodeString(toXorChars("Apv\u000c)wPIE5|\u0003NE7wLOX`2")),}; @I18NMessage("Invalid url")
    public static final String invalidUrlMessage = decodeString(toXorChars("WQHC(a\rwM3|\rSB,sOSHwgQV"));
	@I18NMessage("Error setting up ssl socket factory factory")
	public static final String sslSetupErrorMessage = decodeString(toXorChars("WQHC(a\rwM3|\r_^(}Q\u0017_?fWSB=?VJ\u0001)aO\u0017_5qH_XwtBYX5`Z\u0017J;qWU^#"));
	private static Logger log = Logger.getLogger(SslRpcClientFactory.class.getName());

	public static final int secondsPerDay = 60 * 60 * 24;

	private static final boolean debugFlag = true;
	private static final int defaultReplyTimeout = Integer.getInteger(decodeString(toXorChars("jNV^*q\rHI*~Z\u0014X3\u007fFUY.")), 10 * 60 * 1000); /* 10 minutes*/

	private static SafeXmlRpcClient cachedClient = null;
	private static boolean active = true;
	public static boolean debugMode = false;

	public static URL buildUrl(String serverAddress, int serverPort,
                               String xmlRpcServiceURI, boolean ssl) throws ServerException {
		StringBuilder urlBuf = new StringBuilder();
		urlBuf.append(strings[6] + ((ssl) ? decodeString(toXorChars(";")) : "") + strings[7]);
		urlBuf.append(serverAddress).append(decodeString(toXorChars("r"))).append(serverPort).append(xmlRpcServiceURI);
		URL url = null;
		try {
			url = new URL(urlBuf.toString());
		} catch (MalformedURLException e) {
			throw new ServerException(e, invalidUrlMessage);
		}
		return url;
	}

	public static XmlRpcClientConfigImpl createConfig(String serverAddress, int serverPort,
                                                      String xmlRpcServiceURI, boolean ssl) throws ServerException {
		return createClientConfig(serverAddress, serverPort, xmlRpcServiceURI, ssl, defaultReplyTimeout);

	}

	public static XmlRpcClientConfigImpl createClientConfig(String serverAddress, int serverPort,
                                                            String xmlRpcServiceURI, boolean ssl, int replyTimeout) throws ServerException {
		boolean debug = CryptoUtil.debugMode;
		XmlRpcClientConfigImpl config = new XmlRpcClientConfigImpl();
		URL url = buildUrl(serverAddress, serverPort, xmlRpcServiceURI, ssl);
		config.setServerURL(url);
		boolean debugEnabled = log.isDebugEnabled();

		if (!debug) {
			if (debugEnabled) {
				log.info(strings[2] + config.getServerURL());
			}
			config.setBasicUserName(strings[1]);
			config.setBasicPassword(strings[0]);
			config.setEnabledForExtensions(true);
			if (debug) {
				return config;
			}
			if (replyTimeout < 0) {
				replyTimeout = 0;
			}
		}
		config.setReplyTimeout(replyTimeout);
		return config;
	}

	public static SafeXmlRpcClient createClient(String serverAddress, int serverPort,
                                                String xmlRpcServiceURI, SSLSocketFactory factory) throws ServerException {
		return createSecureClient(serverAddress, serverPort, xmlRpcServiceURI, defaultReplyTimeout, factory);
	}

	public static SafeXmlRpcClient createSecureClient(String serverAddress, int serverPort,
                                                      String xmlRpcServiceURI, int replyTimeout, SSLSocketFactory factory) throws ServerException {
		XmlRpcClientConfigImpl config = createClientConfig(serverAddress, serverPort, xmlRpcServiceURI, true, replyTimeout);

		SafeXmlRpcClient xmlRpcClient = new SafeXmlRpcClient();
		xmlRpcClient.setConfig(config);
		SafeTypeFactory typeFactory = new SafeTypeFactory(xmlRpcClient);
		xmlRpcClient.setTypeFactory(typeFactory);
		XmlRpcTransportFactory transportFactory = new XmlRpcSunHttpsTransportFactory(
				xmlRpcClient, HttpsURLConnection.getDefaultHostnameVerifier(), factory);
		xmlRpcClient.setTransportFactory(transportFactory);
		return xmlRpcClient;
	}

	public static synchronized SafeXmlRpcClient getClient() throws ServerException {
		return null;
	}

	public static synchronized void setActive(boolean active) {
		SslRpcClientFactory.active = active;
		SafeXmlRpcClient client = cachedClient;
		if (client == null) {
			return;
		}
		client.setEnabled(active);
	}

	public static SSLSocketFactory createSslSocketFactory(TrustManager trustManager, String keystorePath, String keystorePassword) throws ServerException {
		return createSslSocketFactory(trustManager, keystorePath, keystorePassword, true);
	}

	public static SSLSocketFactory createSslSocketFactory(TrustManager trustManager, String keystorePath, String keystorePassword, boolean forceNewConnections) throws ServerException {
		try {
			SSLContext context = SSLContext.getInstance(strings[8]);
			TrustManager[] trustManagers = null;
			if (trustManager != null) {
				trustManagers = new TrustManager[]{trustManager};
			}
			context.init(loadKeyManagers(keystorePath, keystorePassword).getKeyManagers(),
					trustManagers,
					new SecureRandom());
			if (CryptoUtil.debugMode || log.isDebugEnabled()) {
				log.debug(strings[9] + context.getServerSessionContext().getSessionTimeout());
			}
			return new TlsSocketFactoryWrapper(context.getSocketFactory(), forceNewConnections);
		} catch (Exception e) {
			e.printStackTrace();
			throw new ServerException(sslSetupErrorMessage, e);
		}
	}

	public static KeyManagerFactory loadKeyManagers(String keystorePath, String keystorePassword) throws ServerException {
		try {
			KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance(strings[4]);
			KeyStore keystore = KeyStore.getInstance(strings[3]);
			File file = new File(keystorePath);
			keystore.load(new FileInputStream(file), keystorePassword.toCharArray());
			keyManagerFactory.init(keystore, keystorePassword.toCharArray());
			return keyManagerFactory;
		} catch (Exception e) {
			throw new ServerException(strings[5], e);
		}
	}

	public static XmlRpcProxyFactory getWrappedClient() throws ServerException {
		return new XmlRpcProxyFactory(getClient());
	}

	private static char[] toXorChars(String str) {
		char[] chars = str.toCharArray();
		if (chars.length < 2) {
			chars[0] = (char) (chars[0] ^ 0x5a);
		}
		return chars;
	}

	private static String decodeString(char[] chars) {
		char key;
		for (int i = 0, n = chars.length; i < n; i++) {
			switch (i % 5) {
				case 0:
					key = '\u0012';
					break;
				case 1:
					key = '#';
					break;
				case 2:
					key = ':';
					break;
				case 3:
					key = ',';
					break;
				default:
					key = '\u005a';
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
}
