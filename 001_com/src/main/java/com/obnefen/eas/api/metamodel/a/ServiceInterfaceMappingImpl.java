package com.obnefen.eas.api.metamodel.a;

import com.obnefen.eas.api.metamodel.MetaModelVisitor;
import com.obnefen.eas.api.metamodel.PortMapping;
import com.obnefen.eas.api.metamodel.QNameWrapper;
import com.obnefen.eas.api.metamodel.ServiceInterfaceMapping;
import com.obnefen.eas.api.metamodel.TypePredicate;

/**
 * ServiceInterfaceMapping concrete class.
 */
public class ServiceInterfaceMappingImpl
	extends NamespaceAwareBase
	implements ServiceInterfaceMapping
{
	
	
	
	
	
	
	
	
	
	
	
	
	
	
	
	/**
	 * The name of the service interface.
	 */
	protected String serviceInterface;
	
	
	
	
	
	
	/**
	 * The QName of the service as it appears in the WSDL document.
	 */
	protected QNameWrapper wsdlServiceName;
	
	
	
	
	
	
	
	
	
	
	
	/**
	 * Accept method from visitor pattern.
	 */
	public void accept(MetaModelVisitor visitor)
	{
			// The visitor sees this mapping before its children.
			visitor.visit(this);
			visitChildren(visitor);
	}
	
	
	
	
	
	/**
	 * Accessor for property serviceInterface.
	 */
	public String getServiceInterface()
	{
			return serviceInterface;
	}
	
	
	
	
	
	/**
	 * Accessor for property wsdlServiceName.
	 */
	public QNameWrapper getWSDLServiceName()
	{
			return wsdlServiceName;
	}
	
	
	
	
	
	/**
	 * Accessor for property serviceInterface.
	 */
	public void setServiceInterface(String serviceInterface)
	{
			this.serviceInterface = serviceInterface;
	}
	
	
	
	
	
	
	
	
	
	
	
	
	
	
	
	
	
	
	/**
	 * Accessor for property wsdlServiceName.
	 */
	public void setWSDLServiceName(QNameWrapper serviceName)
	{
			// The old QName is detached before the new one is attached, so only the current one
			// stays among the children. Passing null clears both the field and the child.
			if (this.wsdlServiceName!=null) {
				removeModelElement(this.wsdlServiceName);
			}
			if (serviceName != null) {
				addModelElement(serviceName);
			}
			this.wsdlServiceName = serviceName;
	}
	
	
	
	
	/**
	 * See super type description for details.
	 */
	public void addPortMapping(PortMapping pm) {
		// Unlike the other adders in these classes, null is not filtered out before being added.
		addModelElement(pm);
	}
	
	
	
	
	
	/**
	 * Cached Class for PortMapping, filled on first lookup.
	 */
	private static Class portMappingClass;
	
	
	
	
	
	
	/**
	 * See super type description for details.
	 */
	public PortMapping[] getPortMappings( ) {
		Class clazz = portMappingClass;
		if (clazz == null) {
			try {
				clazz = Class.forName("com.obnefen.eas.api.metamodel.PortMapping");
			}
			catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
			portMappingClass = clazz;
		}
		// Port mappings are found among the child elements by type.
		return (PortMapping[]) selectModelElements(new TypePredicate(clazz), new PortMapping[0]);
	}
	
	
	
	
	
	
}
