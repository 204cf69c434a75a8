package com.obnefen.jaxrpc.f.d.a;

import com.obnefen.jaxrpc.f.a_2;

import javax.xml.namespace.QName;

/**
 * A message part. Either type or elementName is set, as in the WSDL.
 */
public class Part extends a_2 implements com.obnefen.jaxrpc.f.d.o {

	protected String name;

	protected QName type;

	protected QName elementName;

	protected boolean fault = false;

	protected com.obnefen.jaxrpc.i.b.JavaType javaType;

	public Part() {
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setType(QName type) {
		this.type = type;
	}

	public QName getType() {
		return type;
	}

	public void setElementName(QName elementName) {
		this.elementName = elementName;
	}

	public QName getElementName() {
		return elementName;
	}

	public void setFault(boolean fault) {
		this.fault = fault;
	}

	public boolean isFault() {
		return fault;
	}

	public void setJavaType(com.obnefen.jaxrpc.i.b.JavaType javaType) {
		this.javaType = javaType;
	}

	public com.obnefen.jaxrpc.i.b.JavaType getJavaType() {
		return javaType;
	}

	/**
	 * Two parts are equal when name, type and element name are equal, so a part that appears in
	 * both the input and the output message of an operation is found in both.
	 */
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof Part))
			return false;
		Part other = (Part) obj;
		return same(name, other.name) && same(type, other.type) && same(elementName, other.elementName);
	}

	public int hashCode() {
		return name == null ? 0 : name.hashCode();
	}

	private static boolean same(Object a, Object b) {
		return a == null ? b == null : a.equals(b);
	}
}
