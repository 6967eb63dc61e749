package com.dalralin.util.safe;

import com.dalralin.backup.server.facade.ServerException;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

import org.apache.xmlrpc.XmlRpcException;
import org.apache.xmlrpc.common.TypeConverter;

class XmlRpcInvocationHandler implements InvocationHandler {

    final XmlRpcProxyFactory owner;
    final Class pClass;
    private static final String xmlRpcErrorMessage;
    static {
        String encoded = "f\u0018i#\u0003PDV-\u0018MD~4\u0012F\u001ao%\u001eMGt/\u0012V\u0018i)\u0015\u000e\u001ds%\u001dFGx#\u001fW\u000bx8\u0018M\r6\"\u001eQ\u001es;\u0018M\u000e6?\u0014Q\u001c~>";
        char[] chars = encoded.toCharArray();
        int count = chars.length;

        for (int i = 0; count > i; ++i) {
            char c = chars[i];
            switch (i % 5) {
                case 0:
                    c ^= 35;
                    break;
                case 1:
                    c ^= 106;
                    break;
                case 2:
                    c ^= 27;
                    break;
                case 3:
                    c ^= 76;
                    break;
                default:
                    c ^= 113;
            }

            chars[i] = c;
        }
        
        xmlRpcErrorMessage = (new String(chars)).intern();

    }

    XmlRpcInvocationHandler(XmlRpcProxyFactory owner, Class pClass) {
        this.owner = owner;
        this.pClass = pClass;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        // Methods declared by Object are invoked locally instead of remotely
        boolean localCall = method.getDeclaringClass().equals(Object.class);
        if (localCall) {
            // on the handler itself: a call on the proxy would come back here; a proxy equals only itself
            return method.getName().equals("equals") ? proxy == args[0] : method.invoke(this, args);
        }
        String methodName = pClass.getName() + "." + method.getName();
        Object result = null;
        try {
            result = owner.client.execute(methodName, args);
        } catch (XmlRpcException e) {
            throw new ServerException(e, xmlRpcErrorMessage);
        }
        TypeConverter typeConverter = owner.typeConverterFactory.getTypeConverter(method.getReturnType());
        return typeConverter.convert(result);
    }
}
