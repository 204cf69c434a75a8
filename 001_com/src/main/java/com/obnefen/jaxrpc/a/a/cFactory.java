/*
 * Deserializer factory for the SAX mechanism that keeps two slots, indexed 0 for non-nillable and
 * 1 for nillable values from the isNillable flag. Deserializers are stored through addDeserializer
 * and read back through getDeserializer; a slot not yet filled returns null.
 */
package com.obnefen.jaxrpc.a.a;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.rpc.encoding.Deserializer;
import javax.xml.rpc.encoding.DeserializerFactory;

public class cFactory implements DeserializerFactory, com.obnefen.jaxrpc.a.k {
	protected List mechanisms = new ArrayList();

	protected c[] soapDeserializers;

	public cFactory() {
		this.mechanisms.add("SAX");
		// Both slots start empty, so lookups return null until addDeserializer fills them.
		this.soapDeserializers = new c[2];
	}

	public c getDeserializer(boolean isNillable) {
		byte serType = (byte) (isNillable ? 1 : 0);
		if (serType >= 0 && serType < soapDeserializers.length) {
			return soapDeserializers[serType];
		}
		throw new com.obnefen.jaxrpc.a.RpcRuntimeException("The specified serializer type [" + serType
				+ "] is unsupported");
	}

	public Deserializer getDeserializerAs(String mechanismType) {
		if ("SAX".equals(mechanismType)) {
			// Only the non-nillable slot is returned for the SAX mechanism; any other name,
			// including null, throws.
			return soapDeserializers[0];
		}
		throw new com.obnefen.jaxrpc.a.RpcRuntimeException("Unsupported mechamism type: " + mechanismType);
	}

	public Iterator getSupportedMechanismTypes() {
		return mechanisms.iterator();
	}

	/**
	 * Rejects a null deserializer, one for a mechanism other than SAX, or an index outside the
	 * array; a valid one replaces whatever the slot held.
	 */
	private void addDeserializer(c sd, byte serializerType) {

		if (sd != null) {
			if (!("SAX".equals(sd.getMechanismType()))) {
				throw new com.obnefen.jaxrpc.a.RpcRuntimeException(
						"The specified serializer supports the "
								+ sd.getMechanismType()
								+ " mechanism, while this factory only accepts: "
								+ "SAX");
			}
			if (serializerType < 0 || serializerType >= soapDeserializers.length) {
				throw new com.obnefen.jaxrpc.a.RpcRuntimeException("The specified serializer type ["
						+ serializerType + "] is unsupported");
			}
			soapDeserializers[serializerType] = sd;
			return;
		}
		throw new com.obnefen.jaxrpc.a.RpcRuntimeException(
				"Cannot add null serializer to SerializerFactory");
	}

	public void addDeserializer(c sd, boolean isNillable) {
		byte serType = (byte) (isNillable ? 1 : 0);
		addDeserializer(sd, serType);
	}
}
