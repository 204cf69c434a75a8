package com.obnefen.jaxrpc.i.b.c;

import com.obnefen.jaxrpc.i.b.h;
import com.obnefen.jaxrpc.i.b.i;

import javax.xml.namespace.QName;

public class ComplexType extends BeanType implements h {

	public ComplexType(String name, QName xmlType) {
		super(name, xmlType);
		// Restores the name as given, undoing the capitalisation done by BeanType.
		setName(name);
	}

	public ComplexType(String name, i pack, QName xmlType) {
		super(name, pack, xmlType);
	}
}
