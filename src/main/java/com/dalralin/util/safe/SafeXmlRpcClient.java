/*
 * Wraps XmlRpcClient so every execute and executeAsync overload first checks an enabled flag and,
 * when it is off, throws an XmlRpcException carrying the service name instead of sending anything.
 * The flag starts true and the name starts as defaultName; either can be changed through the
 * setters between calls. The check happens before delegation, so a call already handed to the
 * superclass is unaffected by a later change.
 */
package com.dalralin.util.safe;

import java.util.List;

import org.apache.xmlrpc.XmlRpcException;
import org.apache.xmlrpc.XmlRpcRequest;
import org.apache.xmlrpc.client.AsyncCallback;
import org.apache.xmlrpc.client.XmlRpcClient;
import org.apache.xmlrpc.client.XmlRpcClientConfig;

public class SafeXmlRpcClient extends XmlRpcClient {

	/**
	 * Used as the exception message when no other service name has been set.
	 */
	public static final String defaultName = "Northwind Server";

	private boolean enabled = true;
	private String serviceName = defaultName;

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public String getServiceName() {
		return serviceName;
	}

	public void setServiceName(String serviceName) {
		// A null argument restores defaultName, so getServiceName and the exception message are
		// never null.
		if (serviceName == null) {
			serviceName = defaultName;
		}
		this.serviceName = serviceName;
	}

	@Override
	public Object execute(String method, List params) throws XmlRpcException {
		// Disabled clients fail here before any request is built or sent.
		if (!isEnabled()) throw new XmlRpcException(getServiceName());
		return super.execute(method, params);
	}

	@Override
	public Object execute(String method, Object[] params) throws XmlRpcException {
		if (!isEnabled()) throw new XmlRpcException(getServiceName());
		return super.execute(method, params);
	}

	@Override
	public Object execute(XmlRpcClientConfig config, String method, List params) throws XmlRpcException {
		if (!isEnabled()) throw new XmlRpcException(getServiceName());
		return super.execute(config, method, params);
	}

	@Override
	public Object execute(XmlRpcClientConfig config, String method, Object[] params) throws XmlRpcException {
		if (!isEnabled()) throw new XmlRpcException(getServiceName());
		return super.execute(config, method, params);
	}

	@Override
	public Object execute(XmlRpcRequest req) throws XmlRpcException {
		if (!isEnabled()) throw new XmlRpcException(getServiceName());
		return super.execute(req);
	}

	@Override
	public void executeAsync(String method, List params, AsyncCallback callback) throws XmlRpcException {
		// The asynchronous overloads throw synchronously when disabled, so the callback is never
		// invoked for that call.
		if (!isEnabled()) throw new XmlRpcException(getServiceName());
		super.executeAsync(method, params, callback);
	}

	@Override
	public void executeAsync(String method, Object[] params, AsyncCallback callback) throws XmlRpcException {
		if (!isEnabled()) throw new XmlRpcException(getServiceName());
		super.executeAsync(method, params, callback);
	}

	@Override
	public void executeAsync(XmlRpcClientConfig config, String method, List params, AsyncCallback callback) throws XmlRpcException {
		if (!isEnabled()) throw new XmlRpcException(getServiceName());
		super.executeAsync(config, method, params, callback);
	}

	@Override
	public void executeAsync(XmlRpcClientConfig config, String method, Object[] params, AsyncCallback callback) throws XmlRpcException {
		if (!isEnabled()) throw new XmlRpcException(getServiceName());
		super.executeAsync(config, method, params, callback);
	}

	@Override
	public void executeAsync(XmlRpcRequest req, AsyncCallback callback) throws XmlRpcException {
		if (!isEnabled()) throw new XmlRpcException(getServiceName());
		super.executeAsync(req, callback);
	}

	public static int retryCount;
}
