package com.obnefen.jaxrpc.f.e;

import com.obnefen.jaxrpc.f.NamespaceDeclaration;

import java.util.Map;

import javax.xml.namespace.QName;

public interface XSDSchema extends SchemaElementContainer {

	 /**
	  * Values returned by getAttributeFormDefault and getElementFormDefault, where true means
	  * qualified.
	  */
	 public static final boolean	QUALIFIED		= true;
	 public static final boolean	UNQUALIFIED		= false;
		
	 public void setTargetNamespace(String targetNamespace);

	 public String getTargetNamespace();

	 /**
	  * These lookups search only this schema, so Definitions first picks a schema by namespace.
	  */
	 public NamedJavaType getSchemaElement(QName name);

	 public XSDElement getXSDElement(QName name);

	 public SchemaElement getSimpleAndComplexType(QName name);

	 /**
	  * Adds a namespace defintion to this schema.
	  */
	 public void addNamespaceDefinition(NamespaceDeclaration namespaceDefinition);

	 /**
	  * Gets the namespace definition with that prefix.
	  */
	 public NamespaceDeclaration findNamespaceDefinitionByPrefix(String prefix);

	 /**
	  * Gets the namespace definition with that URI.
	  */
	 public NamespaceDeclaration findNamespaceDefinitionByURI(String uri);

	 /**
	  * Returns true iff local attributes must be qualified.
	  */
	 public boolean getAttributeFormDefault();

	 /**
	  * Returns true iff local elements must be qualified.
	  */
	 public boolean getElementFormDefault();

	 public Map getNamespaceDefinitions();
}
