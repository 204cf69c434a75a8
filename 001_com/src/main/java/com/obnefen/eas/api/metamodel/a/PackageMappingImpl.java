package com.obnefen.eas.api.metamodel.a;

import com.obnefen.eas.api.metamodel.MetaModelVisitor;
import com.obnefen.eas.api.metamodel.PackageMapping;

/**
 * PackageMapping concrete class.
 */
public class PackageMappingImpl
	extends NamespaceAwareBase
	implements PackageMapping
{
	
	
	
	
	
	
	
	
	
	/**
	 * The package-type that needs to be mapped.
	 */
	protected String packageType;
	
	
	
	
	/**
	 * The namespace URI to which the package-type is mapped.
	 */
	protected String namespaceURI;
	
	
	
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
	 * Accessor for property packageType.
	 */
	public void setPackageType(String packageType)
	{
			// No format check is made, and null is stored as given.
			this.packageType = packageType;
	}
	
	
	
	
	/**
	 * Accessor for property packageType.
	 */
	public String getPackageType()
	{
			
			return packageType;
	}
	
	
	
	
	/**
	 * Accessor for property namespaceURI.
	 */
	public void setNamespaceURI(String namespaceURI)
	{
			// No format check is made, and null is stored as given.
			this.namespaceURI = namespaceURI;
	}
	
	
	
	
	/**
	 * Accessor for property namespaceURI.
	 */
	public String getNamespaceURI()
	{
			
			return namespaceURI;
	}
	
	
	
	
	
	
}
