/*
 * Models a generated exception class: a bean that extends java.lang.Exception and whose fields get
 * only getters. Its single public constructor takes one parameter per added field and assigns each
 * one. addType and addAttributeType keep the fields and the constructor in step.
 */
package com.obnefen.jaxrpc.i.b.c;

import com.obnefen.jaxrpc.i.b.cFactory;
import com.obnefen.jaxrpc.i.b.JavaType;
import com.obnefen.jaxrpc.i.b.JavaMethod;
import com.obnefen.jaxrpc.i.b.UserException;

import java.util.HashMap;
import java.util.Iterator;

import javax.xml.namespace.QName;

public class FaultType extends ComplexType implements UserException {

	protected java.util.Map fieldMap = new HashMap();

	protected JavaMethod constructor;

    private boolean headerFault;
	
	/**
	 * Takes the package and XML type from _old and shares its name maps, but starts with no fields
	 * or methods of its own.
	 */
	public FaultType(String name, BeanType _old) {
		this(name, _old.getPackage(), _old.getXmlType());
		this.xmlName2JavaNameMap = _old.xmlName2JavaNameMap;
		this.javaName2XmlNameMap = _old.javaName2XmlNameMap;
	}

	public FaultType(String name, com.obnefen.jaxrpc.i.b.JavaPackage pack, QName xmlType) {
		super(name, pack, xmlType);
		addExtend(cFactory.createClass("Exception", cFactory.createPackage("java.lang")));
	}

	public void addType(String name, JavaType type) {
		addBeanField(cFactory.createParameter(name, type));
		updateConstructor(name, type);
	}

	public void addAttributeType(String name, JavaType type) {
		com.obnefen.jaxrpc.i.b.Parameter field = cFactory.createParameter(name, type);
		this.addBeanField(field);
		this.updateConstructor(name, type);
		this.attributeFields.add(field);
	}

	/**
	 * Creates the constructor on the first call; each call adds one parameter and rebuilds the
	 * whole body from fieldMap, so the HashMap's key order, not insertion order, sets the order of
	 * the assignments.
	 */
	private void updateConstructor(String name, JavaType type) {
		fieldMap.put(name, type);
		if (constructor == null) {
			constructor = cFactory.createConstructor(getName());
			constructor.setModifier(cFactory.createModifier("public"));
			constructor.setConstructor(true);
			addMethod(constructor);
		}

		com.obnefen.jaxrpc.i.b.Parameter parameter = cFactory.createParameter(name, type);
		constructor.addParameter(parameter);

		StringBuffer body = new StringBuffer();
		Iterator keys = fieldMap.keySet().iterator();
		while (keys.hasNext()) {
			String key = (String) keys.next();
			body.append("this.");
			body.append(key);
			body.append("=");
			body.append(key);
			body.append(";\n");
		}
		constructor.setBody(body.toString());
	}
	
	/**
	 * Overrides BeanType.addField, so addBeanField here adds the property and getter but no
	 * setter.
	 */
	public void addField(com.obnefen.jaxrpc.i.b.Parameter field) {
		addProperty(field);
		addGetterMethod(field);
	}

    public boolean isHeaderFault() {
        return headerFault;
    }

    public void setHeaderFault(boolean headerFault) {
        this.headerFault = headerFault;
    }
}
