package com.obnefen.eas.api.metamodel.a;

import com.obnefen.eas.api.metamodel.MetaModelVisitor;
import com.obnefen.eas.api.metamodel.PortMapping;

/**
 * PortMapping concrete class.
 */
public class PortMappingImpl
	extends NamespaceAwareBase
	implements PortMapping
{
	
	
	
	
	
	
	
	
	
	
	
	
	
	
	/**
	 * The name of the port.
	 */
	protected String portName;
	
	
	
	/**
	 * The name of the port as it appears in the Java class.
	 */
	protected String javaPortName;
	
	
	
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
	 * Accessor for property portName.
	 */
	public void setPortName(String portName)
	{
			// No validation is made, and null is stored as given.
			this.portName = portName;
	}
	
	
	
	
	/**
	 * Accessor for property portName.
	 */
	public String getPortName()
	{
			
			return portName;
	}
	
	
	
	
	/**
	 * Accessor for property javaPortName.
	 */
	public void setJavaPortName(String javaPortName)
	{
			// No validation is made, and null is stored as given.
			this.javaPortName = javaPortName;
	}
	
	
	
	
	
	
	
	
	
	
	
	
	
	
	
	/**
	 * Accessor for property javaPortName.
	 */
	public String getJavaPortName()
	{
			
			return javaPortName;
	}
	
	
	
	
	
	
	
	
	
	
}
