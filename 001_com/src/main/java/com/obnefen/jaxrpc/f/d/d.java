/*
 * Declares the WSDL types element: it holds XSD schemas, and it offers three lookups by QName that
 * return a named Java type, a simple or complex type, and an xsd:element.
 */
package com.obnefen.jaxrpc.f.d;

import com.obnefen.jaxrpc.f.c_2;
import com.obnefen.jaxrpc.f.e.NamedJavaType;
import com.obnefen.jaxrpc.f.e.SchemaElement;
import com.obnefen.jaxrpc.f.e.XSDElement;
import com.obnefen.jaxrpc.f.e.XSDSchema;

import javax.xml.namespace.QName;

/**
 * The WSDL types element: the schemas of the definition.
 */
public interface d extends c_2 {

	public void addXSDSchema(XSDSchema xsdSchema);

	public XSDSchema[] getXSDSchemas();

	public NamedJavaType getSchemaElement(QName name);

	public SchemaElement getSimpleAndComplexType(QName name);

	public XSDElement getXSDElement(QName name);
}
