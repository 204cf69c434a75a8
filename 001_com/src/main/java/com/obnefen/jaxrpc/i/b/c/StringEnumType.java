/*
 * Enumeration over strings whose hooks leave values unchanged, so map keys are the raw strings;
 * fromString casts each matching key into a local String s before calling fromValue.
 */
package com.obnefen.jaxrpc.i.b.c;

import com.obnefen.jaxrpc.i.b.JavaType;

import javax.xml.namespace.QName;

public class StringEnumType extends AbstractEnumType {

	public StringEnumType(String name, com.obnefen.jaxrpc.i.b.JavaPackage pack, JavaType baseType, QName xmlType) {
		super(name, pack, baseType, xmlType);
	}
	
	protected String getNewWrappedValue(String value) {
		return value;
	}
	
	protected String decorateValue(String value) {
		return value;
	}

	protected String getCast(String variable) {
		return new StringBuffer("String s = (String)").append(variable).append(";").toString();
	}

	protected String getWrappedValue() {
		return "s";
	}

	protected String asString(String value) {
		return value;
	}
	
}
