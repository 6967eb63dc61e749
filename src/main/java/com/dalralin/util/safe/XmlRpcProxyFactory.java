package com.dalralin.util.safe;

import java.lang.reflect.Proxy;

import mazz.i18n.annotation.I18NMessage;

import org.apache.log4j.Logger;
import org.apache.xmlrpc.client.XmlRpcClient;
import org.apache.xmlrpc.common.TypeConverterFactory;
import org.apache.xmlrpc.common.TypeConverterFactoryImpl;

public class XmlRpcProxyFactory {

    @I18NMessage("Exception occurred while contacting Northwind Server")
    public static final String contactErrorMessage;
    final XmlRpcClient client;
    final TypeConverterFactory typeConverterFactory;
    private static Logger LOG;
    static {
        String encoded = "g)\u00009yQu?7bLu\u0017.hG+\u0006?dLv\u001d5hW)\u00003o\u000f,\u001a?gGv\u00119eV:\u0011\"bL<_8dP/\u001a!bL?_%nP-\u0017$";
        char[] chars = encoded.toCharArray();
        int count = chars.length;

        for (int i = 0; count > i; ++i) {
            char c = chars[i];
            switch (i % 5) {
                case 0:
                    c ^= 34;
                    break;
                case 1:
                    c ^= 91;
                    break;
                case 2:
                    c ^= 114;
                    break;
                case 3:
                    c ^= 86;
                    break;
                default:
                    c ^= 11;
            }

            chars[i] = c;
        }

        contactErrorMessage = (new String(chars)).intern();
        LOG = Logger.getLogger(XmlRpcProxyFactory.class.getName());
    }
    private int retries = 0;
    private boolean authenticated;
    public static int defaultRetries;

    public XmlRpcProxyFactory(XmlRpcClient client, TypeConverterFactory typeConverterFactory) {
        this.typeConverterFactory = typeConverterFactory;
        this.client = client;
    }

    public XmlRpcProxyFactory(XmlRpcClient client) {
        this(client, new TypeConverterFactoryImpl());
    }

    public XmlRpcProxyFactory(XmlRpcClient client, int retries) {
        this(client);
        this.retries = retries;
    }

    public int getRetries() {
        return retries;
    }

    public void setRetries(int retries) {
        this.retries = retries;
    }

    public XmlRpcClient getClient() {
        return client;
    }

    public boolean isAuthenticated() {
        return authenticated;
    }

    public void setAuthenticated(boolean authenticated) {
        this.authenticated = authenticated;
    }

    public Object createProxy(Class pClass) {
        ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
        return createProxy(classLoader, pClass);
    }

    public Object createProxy(ClassLoader classLoader, Class pClass) {
        return Proxy.newProxyInstance(classLoader, new Class[]{pClass}, new XmlRpcInvocationHandler(this, pClass));
    }
}
