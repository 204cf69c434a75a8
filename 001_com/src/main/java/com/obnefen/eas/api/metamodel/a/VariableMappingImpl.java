package com.obnefen.eas.api.metamodel.a;

import com.obnefen.eas.api.metamodel.MetaModelVisitor;
import com.obnefen.eas.api.metamodel.VariableMapping;

/**
 * VariableMapping concrete class.
 */
public class VariableMappingImpl
	extends NamespaceAwareBase
	implements VariableMapping
{
	
	
	
	
	
	
	
	
	
	
	
	
	
	
	
	/**
	 * The name of the Java Bean variable that is mapped to the XML.
	 */
	private String javaVariableName;
	
	
	
	/**
	 * The name of the member (variable name) in the Java object that is used as the
	 * source for the Java-to-XML mapping.
	 */
	private String dataMember;
	
	
	
	
	/**
	 * The name of the XML Schema element to which the Java Bean variable is mapped.
	 */
	private String xmlElementName;
	
	
	
	
	/**
	 * The name of the XML Schema attribute to which the Java Bean variable is mapped.
	 */
	private String xmlAttributeName;
	
	
	
	
	
	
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
	 * Accessor for property javaVariableName.
	 */
	public void setJavaVariableName(String javaVariableName)
	{
			// No validation is made, and null is stored as given.
			this.javaVariableName = javaVariableName;
	}
	
	
	
	
	
	
	
	
	
	
	
	/**
	 * Accessor for property javaVariableName.
	 */
	public String getJavaVariableName()
	{
			
			return javaVariableName;
	}
	
	
	
	
	/**
	 * Accessor for property dataMember.
	 */
	public void setDataMember(String dataMember)
	{
			this.dataMember = dataMember;
	}
	
	
	
	
	
	
	
	
	
	
	/**
	 * Accessor for property dataMember.
	 */
	public String getDataMember()
	{
			
			return dataMember;
	}
	
	
	
	
	
	/**
	 * Accessor for property xmlElementName.
	 */
	public void setXMLElementName(String xmlElementName)
	{
			// Element and attribute names are stored independently. Nothing here prevents both
			// from being set at once.
			this.xmlElementName = xmlElementName;
	}
	
	
	
	
	
	
	
	
	
	/**
	 * Accessor for property xmlElementName.
	 */
	public String getXMLElementName()
	{
			
			return xmlElementName;
	}
	
	
	
	
	
	/**
	 * Accessor for property xmlAttributeName.
	 */
	public void setXMLAttributeName(String xmlAttributeName)
	{
			// No validation is made, and null is stored as given.
			this.xmlAttributeName = xmlAttributeName;
	}
	
	
	
	
	
	
	
	
	
	
	
	/**
	 * Accessor for property xmlAttributeName.
	 */
	public String getXMLAttributeName()
	{
			
			return xmlAttributeName;
	}
	
	
	
	
	
	
	
	
	
	
	
	
}
