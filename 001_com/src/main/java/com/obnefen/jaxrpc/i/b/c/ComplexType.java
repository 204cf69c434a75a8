/*
 * Bean type that also implements JavaException; its two-argument constructor resets the name
 * exactly as given, after BeanType has capitalized it.
 */
package com.obnefen.jaxrpc.i.b.c;

import com.obnefen.jaxrpc.i.b.JavaException;

import javax.xml.namespace.QName;

public class ComplexType extends BeanType implements JavaException {

	public ComplexType(String name, QName xmlType) {
		super(name, xmlType);
		setName(name);
	}

	public ComplexType(String name, com.obnefen.jaxrpc.i.b.JavaPackage pack, QName xmlType) {
		super(name, pack, xmlType);
	}
}
