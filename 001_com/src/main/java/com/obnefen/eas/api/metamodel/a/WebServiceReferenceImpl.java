/*
 * Holds a web service reference as a model element whose children, added through addModelElement,
 * are the service QName, port component references, JAX-RPC handlers and port infos, so accept
 * reaches them through visitChildren. Handlers are also kept in an ordered list, and port infos in
 * a map keyed by their service endpoint interface, so they can be read back without scanning the
 * children. The WSDL override is stored raw and resolved each time it is read.
 */
package com.obnefen.eas.api.metamodel.a;

import com.obnefen.eas.api.metamodel.JAXRPCHandler;
import com.obnefen.eas.api.metamodel.MetaModelVisitor;
import com.obnefen.eas.api.metamodel.PortComponentReference;
import com.obnefen.eas.api.metamodel.PortInfo;
import com.obnefen.eas.api.metamodel.QNameWrapper;
import com.obnefen.eas.api.metamodel.TypePredicate;
import com.obnefen.eas.api.metamodel.WebServiceReference;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * WebServiceReference concrete class.
 */
public class WebServiceReferenceImpl
extends u
implements WebServiceReference
{
	
	
	protected String serviceInterface;
	
	
	protected QNameWrapper serviceQName;
	
	
	/**
	 * Maps a service endpoint interface name to its PortInfo; a later PortInfo with the same name
	 * replaces the earlier one here, while both remain model children.
	 */
	protected Map portInfos = new HashMap();
	
	
	/**
	 * Keeps handlers in the order they were added, for getJAXRPCHandlers.
	 */
	protected ArrayList handlers = new ArrayList();
	
	
	/**
	 * Accept method from visitor pattern.
	 */
	public void accept(MetaModelVisitor visitor)
	{
			visitor.visit(this);
			visitChildren(visitor);
	}
	
	
	
	
	
	
	/**
	 * Accessor for property serviceInterface.
	 */
	public void setServiceInterface(String serviceInterface) {
		this.serviceInterface = serviceInterface;
	}
	
	
	
	
	
	
	
	
	
	
	public String getServiceInterface()
	{
			return serviceInterface;
	}
	
	
	
	
	
	/**
	 * Accessor for property serviceQName.
	 */
	public void setServiceQName(QNameWrapper serviceQName) {
		// A null argument is ignored, so the current QName is kept.
		if (serviceQName != null) {
			addModelElement(serviceQName);
			this.serviceQName = serviceQName;
		}
	}
	
	
	
	
	
	
	
	
	
	
	public QNameWrapper getServiceQName()
	{
			return serviceQName;
	}
	
	
	
	
	
	/**
	 * See super type description for details.
	 */
	public void addPortComponentReference(PortComponentReference p) {
		if (p != null) addModelElement(p);
	}
	
	
	
	
	
	private static Class portComponentReferenceClass;
	
	
	
	
	
	/**
	 * See super type description for details.
	 */
	public PortComponentReference[] getPortComponentReferences( ) {
		// The Class object is looked up once and cached in the static field for later calls.
		Class clazz = portComponentReferenceClass;
		if (clazz == null) {
			try {
				clazz = Class.forName("com.obnefen.eas.api.metamodel.PortComponentReference");
			}
			catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
			portComponentReferenceClass = clazz;
		}
		
		return (PortComponentReference[]) selectModelElements(new TypePredicate(clazz), new PortComponentReference[0]);
	}
	
	
	
	
	/**
	 * See super type description for details.
	 */
	public void addJAXRPCHandler(JAXRPCHandler h) {
		if (h != null) {
			handlers.add(h);
			addModelElement(h);
		}
	}
	
	
	
	
	
	
	/**
	 * See super type description for details.
	 */
	public JAXRPCHandler[] getJAXRPCHandlers( ) {
		// Sizing the array to the list lets toArray fill it in place; an empty list yields an
		// empty array.
		JAXRPCHandler[] result = new JAXRPCHandler[handlers.size()];
		handlers.toArray(result);
		return result;
	}
	
	
	
	
	/**
	 * See super type description for details.
	 */
	public void setJAXRPCHandlers(JAXRPCHandler[] handlers) {
		// Appends to the existing handlers rather than replacing them; null entries are skipped by
		// addJAXRPCHandler.
		for (int i = 0; i < handlers.length; i++) {
			addJAXRPCHandler(handlers[i]);
		}
	}
	
	
	
	
	
	
	
	
	
	
	public Object getServiceReferenceValue() {
		return null;
	}
	
	
	
	
	
	
	
	
	
	
	
	
	private String serviceInterfaceImpl;
	
	
	
	
	/**
	 * Accessor for property serviceInterfaceImpl.
	 */
	public String getServiceInterfaceImpl( ) {
		return serviceInterfaceImpl;
	}
	
	
	
	
	
	/**
	 * Accessor for property serviceInterfaceImpl.
	 */
	public void setServiceInterfaceImpl(String serviceInterfaceImpl) {
		this.serviceInterfaceImpl = serviceInterfaceImpl;
	}
	
	
	
	
	
	
	
	
	
	
	protected String wsdlOverride;
	
	
	
	
	
	
	/**
	 * See super type description for details.
	 */
	public String getWsdlOverride( ) {
		// Only a value containing '$' is passed to resolveSystemProperty; any other value,
		// including null, is returned as stored.
		if (wsdlOverride != null) {
			if (wsdlOverride.indexOf('$') != -1) {
				return resolveSystemProperty(wsdlOverride,0);
			}
		}
		return wsdlOverride;
	}
	
	
	
	
	
	/**
	 * See super type description for details.
	 */
	public void setWsdlOverride(String wsdlOverride) {
		this.wsdlOverride = wsdlOverride;
	}
	
	
	
	
	
	
	
	
	
	
	
	/**
	 * See super type description for details.
	 */
	public void addPortInfo(PortInfo portInfo) {
		if (portInfo != null) {
			portInfos.put(portInfo.getServiceEndpointInterface(),portInfo);
			addModelElement(portInfo);
		}
	}
	
	
	
	
	
	/**
	 * See super type description for details.
	 */
	public PortInfo findPortInfo(String endPointClassName) {
		// Returns null when no PortInfo was added for that interface name.
		return (PortInfo) portInfos.get(endPointClassName);
	}
	
	
	
	
	
	private static Class portInfoClass;
	
	
	
	
	
	/**
	 * See super type description for details.
	 */
	public PortInfo[] getPortInfo( ) {
		Class clazz = portInfoClass;
		if (clazz == null) {
			try {
				clazz = Class.forName("com.obnefen.eas.api.metamodel.PortInfo");
			}
			catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
			portInfoClass = clazz;
		}
		
		// Selects from the model children rather than the map, so it includes every PortInfo
		// added, even one whose map entry was replaced.
		PortInfo[] result = (PortInfo[]) selectModelElements(new TypePredicate(clazz), new PortInfo[0]);
		return result;
	}
	
	
}
