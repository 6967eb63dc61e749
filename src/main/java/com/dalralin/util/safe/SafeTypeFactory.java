/*
 * Picks XML-RPC serializers per value. Outside debug mode, a SerializableValue gets a
 * SerializableSerializer when the stream config enables extensions and a SAXException otherwise. A
 * Long without extensions is written with DoubleSerializer, and every other value, null included,
 * goes to the superclass lookup.
 */
package com.dalralin.util.safe;

import org.apache.xmlrpc.common.TypeFactoryImpl;
import org.apache.xmlrpc.common.XmlRpcController;
import org.apache.xmlrpc.common.XmlRpcExtensionException;
import org.apache.xmlrpc.common.XmlRpcStreamConfig;
import org.apache.xmlrpc.serializer.DoubleSerializer;
import org.apache.xmlrpc.serializer.SerializableSerializer;
import org.apache.xmlrpc.serializer.TypeSerializer;
import org.xml.sax.SAXException;

/**
 * A {@link TypeFactoryImpl} that serializes {@link SerializableValue} objects when extensions
 * are enabled, and writes {@link Long} values as doubles when they are not.
 */
public class SafeTypeFactory extends TypeFactoryImpl {

	public static int instanceCount;
	
	public SafeTypeFactory(XmlRpcController pController) {
		super(pController);
	}
	
	private static final String extensionErrorMessage = "Serializable objects aren't supported, if isEnabledForExtensions() == false";

	@Override
	public TypeSerializer getSerializer (
    		XmlRpcStreamConfig config, Object object)
            throws SAXException
		{
			if(!CryptoUtil.debugMode) {
				// instanceof already excludes null; in debug mode this block is skipped and a
				// SerializableValue falls through to the default lookup.
				if(object != null && object instanceof SerializableValue) {
					if(config.isEnabledForExtensions()) {
						return new SerializableSerializer();
					} else {
						throw new SAXException(new XmlRpcExtensionException(extensionErrorMessage));
					}
				}
			}
			
			 if (object == null) {
				 return super.getSerializer(config, object);
			 } else if ((object instanceof Long)
	            && !config.isEnabledForExtensions()) {
	            return new DoubleSerializer();
			 }
	        return super.getSerializer(config, object);
		}
}
