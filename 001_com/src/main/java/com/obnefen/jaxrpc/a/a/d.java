/*
 * Holds the per-message state used while deserializing: namespace prefix mappings declared so far,
 * values resolved by reference id, listeners still waiting for an id, and the SAX handler whose
 * handler stack it fronts. Deserializers are looked up by XML type through the type mapping for
 * the current encoding style. When none exists, one is built from the repository type and
 * registered, then the lookup is repeated. References still pending at the end are resolved from
 * MIME parts of the message through the message analyser, each resolution notifying and removing
 * the waiting listeners.
 */
package com.obnefen.jaxrpc.a.a;

import com.obnefen.jaxrpc.a.a.b.b;
import com.obnefen.jaxrpc.e.TypeRegistry;
import com.obnefen.jaxrpc.i.b.JavaType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.mail.MessagingException;
import javax.xml.namespace.QName;
import javax.xml.rpc.encoding.TypeMapping;

import org.apache.log4j.Category;
import org.xml.sax.Attributes;

public class d extends com.obnefen.jaxrpc.a.TypeContext implements
		j, l, e {
	private static final Category log;

	protected Map deserializedData;

	protected Map storedValues;

	public void registerDeserializationListener(b deserListener) {
		deserializationListeners.add(deserListener);
	}

	public boolean moreListenersRegistered() {
		if (deserializationListeners.size() > 0) {
			return true;
		}
		return false;
	}

	/**
	 * Stores the value, then calls each listener whose id matches; matching listeners are
	 * collected and removed only after the loop, because removing from the list while iterating it
	 * would make the iterator fail.
	 */
	public void idResolved(String id, Object value) {
		resolvedIDs.put(id, value);
		// Notify the listeners waiting for this id, then unregister them
		List originalListeners = new ArrayList();
		Iterator iter = deserializationListeners.iterator();
		while (iter.hasNext()) {
			b listener = (b) iter.next();
			if (id.equals(listener.getID())) {
				listener.idResolved(value);
				originalListeners.add(listener);
			}
		}
		iter = originalListeners.iterator();
		while (iter.hasNext()) {
			b listener = (b) iter.next();
			deserializationListeners.remove(listener);
		}

	}

	/**
	 * Only matching listeners of the array listener type receive the xml type and its repository
	 * type, both null when xmlType is null; other matching listeners are left unchanged.
	 */
	public void insertTypeInListener(String id, QName xmlType) {
		JavaType type = null;
		// Give the matching array listeners the xml type and its repository type
		Iterator iter = deserializationListeners.iterator();
		while (iter.hasNext()) {
			b listener = (b) iter.next();
			if (id.equals(listener.getID())) {
				if (listener instanceof com.obnefen.jaxrpc.a.a.b.a) {
					if (xmlType != null) {
						type = getTypeRepository().getType(xmlType);
					}
					com.obnefen.jaxrpc.a.a.b.a theListener = (com.obnefen.jaxrpc.a.a.b.a) listener;
					theListener.setXmlType(xmlType);
					theListener.setJavaType(type);
				}
			}
		}
	}

	/**
	 * Accepts an id with or without a leading "#", so "#id1" and "id1" give the same value; null
	 * if it is not resolved yet.
	 */
	public Object getResolvedID(String id) {
		if (id.startsWith("#")) {
			id = id.substring(1);
		}

		return resolvedIDs.get(id);
	}

	protected List deserializationListeners;

	protected Map resolvedIDs;

	protected k saxHandler;

	public void setSAXHandler(k saxHandler) {
		this.saxHandler = saxHandler;
	}

	public k getSAXHandler() {
		return saxHandler;
	}

	/**
	 * Requires a SAX handler to be set; the push, pop and current methods instead return null
	 * without one.
	 */
	public int SOAPHandlerStackSize() {
		return saxHandler.handlerStackSize();
	}

	public com.obnefen.jaxrpc.a.a.a.b pushSOAPHandler(
			com.obnefen.jaxrpc.a.a.a.b aDeserializer) {
		if (saxHandler != null) {
			return saxHandler.pushSOAPHandler(aDeserializer);
		}
		return null;
	}

	public com.obnefen.jaxrpc.a.a.a.b popSOAPHandler() {
		if (saxHandler != null) {
			return saxHandler.popSOAPHandler();
		}
		return null;
	}

	public com.obnefen.jaxrpc.a.a.a.b getCurrentSOAPHandler() {
		if (saxHandler != null) {
			return saxHandler.getCurrentSOAPHandler();
		}
		return null;
	}

	/**
	 * Splits "prefix:local" and resolves the prefix from declaredNamespaces: "xsd:int" gives a
	 * QName with the mapped uri, local part int and prefix xsd, while text without exactly one
	 * colon, or with an unknown prefix, gives null.
	 */
	public QName getQNameFromType(String type) {
		String[] tmpArray = type.split(":");
		if (tmpArray.length != 2) {
			return null;
		}
		String uri = findNamespaceUri(tmpArray[0]);
		if (uri == null) {
			return null;
		}
		return new QName(uri, tmpArray[1], tmpArray[0]);
	}

	protected String encodingStyle;

	public String getEncodingStyle() {
		return encodingStyle;
	}

	public void setEncodingStyle(String encodingStyle) {
		this.encodingStyle = encodingStyle;
	}

	public c findDeserializer(QName xmlType, boolean isNillable) {
		Class ser = getTypeRepository().getJavaClassFromXmlType(xmlType);
		JavaType type = getTypeRepository().getType(xmlType);

		return findDeserializer(xmlType, ser, type, isNillable);
	}

	/**
	 * When the mapping has no factory for this class and xml type, a deserializer is registered
	 * and the lookup restarts through the public overload, relying on that registration to end the
	 * recursion.
	 */
	private c findDeserializer(QName xmlType, Class ser,
			JavaType type, boolean isNillable) {
		com.obnefen.jaxrpc.a.d.a tm = (com.obnefen.jaxrpc.a.d.a) typeMappingRegistry.getTypeMapping(encodingStyle);

		cFactory sdf = (cFactory) tm
				.getDeserializer(ser, xmlType);

		if (sdf == null) {
			if (log.isDebugEnabled()) {
				log.debug("Could not find deserializer for: " + ser + " - "
						+ type);
			}
			registerNewTypeMapping(ser, xmlType, type, isNillable);
			return findDeserializer(xmlType, isNillable);
		} else {
			return sdf.getDeserializer(isNillable);
		}
	}

	/**
	 * Scans from the oldest mapping, so when a prefix was declared twice the first declaration
	 * wins.
	 */
	public String findNamespaceUri(String prefix) {
		Iterator iter = declaredNamespaces.iterator();
		while (iter.hasNext()) {
			com.obnefen.jaxrpc.util.d.a mapping = (com.obnefen.jaxrpc.util.d.a) iter.next();
			if (mapping.getPrefix().equals(prefix)) {
				return mapping.getUri();
			}
		}
		return null;
	}

	/**
	 * Same first-match scan as findNamespaceUri, keyed by uri.
	 */
	public String findNamespacePrefix(String uri) {
		Iterator iter = declaredNamespaces.iterator();
		while (iter.hasNext()) {
			com.obnefen.jaxrpc.util.d.a mapping = (com.obnefen.jaxrpc.util.d.a) iter.next();
			if (mapping.getUri().equals(uri)) {
				return mapping.getPrefix();
			}
		}
		return null;
	}

	/**
	 * This method is called if a value has been sent the is not registered
	 * within the typemapping
	 */
	private void registerNewTypeMapping(Class type, QName xmlType, JavaType wsdlT,
			boolean isNillable) {
		TypeMapping tm = getTypeMappingRegistry().getTypeMapping(encodingStyle);

		cFactory sdf = new cFactory();
		c deser = null;

		if (wsdlT instanceof com.obnefen.jaxrpc.i.b.ArrayType) {
			deser = new b_2(type, xmlType);
		} else if (wsdlT instanceof com.obnefen.jaxrpc.i.b.JavaBean) {

			if(isNillable){
				deser = new i(type,xmlType);
			}else{
				deser = new i(type,xmlType);
			}
		} else if (wsdlT instanceof com.obnefen.jaxrpc.i.b.c.AbstractEnumType) {
			deser = new f(type, xmlType);
		} else {
			deser = new g(type, xmlType, isNillable);
		}

		sdf.addDeserializer(deser, isNillable);

		// Registers the pair with the serializer currently mapped for it, so only the deserializer
		// side changes.
		tm.register(type, xmlType, tm.getSerializer(type, xmlType), sdf);
	}

	protected boolean partUse;

	protected boolean request;

	protected Attributes elementAttributes;

	public d(TypeRegistry config, com.obnefen.jaxrpc.c.c messageAnalyser) {
		super(config);
		this.deserializationListeners = new ArrayList();
		this.deserializedData = new HashMap();
		this.storedValues = new HashMap();
		this.resolvedIDs = new HashMap();
		this.request = false;
		this.declaredNamespaces = new LinkedList();
		this.messageAnalyser = messageAnalyser;
	}

	public boolean isRequest() {
		return request;
	}

	public void setRequest(boolean request) {
		this.request = request;
	}

	public void setPartUse(boolean partUse) {
		this.partUse = partUse;
	}

	public boolean getPartUse() {
		return partUse;
	}

	// The collection of declared namespace mappings that are in
	// scope for this context
	protected LinkedList declaredNamespaces;

	protected com.obnefen.jaxrpc.c.c messageAnalyser;

	/**
	 * Mappings are appended and this class never removes them, so lookups see every prefix
	 * declared so far.
	 */
	public void startPrefixMapping(String prefix, String uri) {
		declaredNamespaces.addLast(new com.obnefen.jaxrpc.util.d.a(prefix, uri));
	}

	/**
	 * Resolves one pending listener per call and then recurses: its id, with a prefix such as
	 * "cid:" dropped so "cid:part1" becomes "part1", names the MIME part whose value resolves that
	 * id for it and every other listener waiting on it. Recursion ends because idResolved removes
	 * the listener just handled.
	 */
	public void resolvePendingReferences() throws MessagingException {
		Iterator iter = deserializationListeners.iterator();
		if (iter.hasNext()) {
			b listener = (b) iter.next();
			String id = listener.getID();
			// If the ID starts with a namespace prefix, it should be removed
			// (F.x. "cid:9999")
			String[] tmpArray = id.split(":");
			if (tmpArray.length == 2) {
				id = tmpArray[1];
			}
			Object theName = messageAnalyser.getMimePartValue(id);
			idResolved(listener.getID(), theName);
			resolvePendingReferences();
		}
	}
	static Class contextClass;

	static {
		Class logClass = contextClass;
		if (logClass == null) {
			try {
				logClass = contextClass = Class.forName("com.obnefen.jaxrpc.a.a.d");
			} catch (ClassNotFoundException cnfe) {
				throw new NoClassDefFoundError(cnfe.getMessage());
			}
		}

		log = Category.getInstance(logClass);
	}
}
