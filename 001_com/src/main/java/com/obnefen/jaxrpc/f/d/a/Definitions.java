/*
 * Keeps a list of XSD schemas and answers lookups by qualified name. Each lookup is routed to the
 * schema whose target namespace equals the name's namespace URI. addXSDSchema appends a schema and
 * also registers it as a child model element through the inherited addModelElement. The three
 * lookup methods then scan that list in the order the schemas were added.
 */
package com.obnefen.jaxrpc.f.d.a;

import com.obnefen.jaxrpc.f.d_2;
import com.obnefen.jaxrpc.f.e.NamedJavaType;
import com.obnefen.jaxrpc.f.e.SchemaElement;
import com.obnefen.jaxrpc.f.e.XSDElement;
import com.obnefen.jaxrpc.f.e.XSDSchema;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.namespace.QName;

/**
 * Holds the XSD schemas and looks up schema content by namespace.
 */

public class Definitions extends d_2 implements com.obnefen.jaxrpc.f.d.d {

	/**
	 * Kept in insertion order, and lookups depend on that order when namespaces repeat.
	 */
	protected List xsdSchemas = new ArrayList();

	public Definitions() {
	}

	public void addXSDSchema(XSDSchema xsdSchema) {
		xsdSchemas.add(xsdSchema);
		addModelElement(xsdSchema);
	}

	public XSDSchema[] getXSDSchemas() {
		if (xsdSchemas != null) {
			// Fills a new array of exact size, so callers changing it leave the list untouched.
			XSDSchema[] xsdSchemaArray = new XSDSchema[xsdSchemas.size()];
			xsdSchemas.toArray(xsdSchemaArray);
			return xsdSchemaArray;
		} else {
			return new XSDSchema[0];
		}
	}

	public NamedJavaType getSchemaElement(QName name) {
		Iterator it = xsdSchemas.iterator();

		while (it.hasNext()) {
			XSDSchema schema = (XSDSchema) it.next();
			// The first schema with a matching namespace wins, and its answer is returned even
			// when null. Each schema's target namespace must be non-null here.
			if (schema.getTargetNamespace().equals(name.getNamespaceURI()))
				return schema.getSchemaElement(name);
		}

		return null;
	}

	public SchemaElement getSimpleAndComplexType(QName name) {
		Iterator it = xsdSchemas.iterator();

		while (it.hasNext()) {
			XSDSchema schema = (XSDSchema) it.next();
			if (schema.getTargetNamespace().equals(name.getNamespaceURI()))
				return schema.getSimpleAndComplexType(name);
		}

		return null;
	}

	public XSDElement getXSDElement(QName name) {
		Iterator it = xsdSchemas.iterator();

		while (it.hasNext()) {
			XSDSchema schema = (XSDSchema) it.next();
			if (schema.getTargetNamespace().equals(name.getNamespaceURI()))
				return schema.getXSDElement(name);
		}

		return null;
	}
}
