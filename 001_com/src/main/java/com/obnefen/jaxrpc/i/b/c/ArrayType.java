/*
 * Models an array of a base type and derives names, validation and the runtime class from that
 * base type. Mutators that make no sense for an array throw UnsupportedOperationException, and
 * setName is ignored.
 */
package com.obnefen.jaxrpc.i.b.c;

import com.obnefen.jaxrpc.i.b.JavaType;

import java.lang.reflect.Array;

import javax.xml.namespace.QName;

/**
 * Class representing an array of c_2
 */
public class ArrayType implements com.obnefen.jaxrpc.i.b.ArrayType {

    protected JavaType baseType;
    protected QName xmlType;
    /**
     * Marks an array that came from an XSD list; it stays false until setXSDList is called.
     */
    private boolean xSDList = false;

    public ArrayType(JavaType baseType, QName xmlType) {
        this.baseType = baseType;
        setXmlType(xmlType);
    }

    public String asFullyQualifiedName() {
        return baseType.asFullyQualifiedName() + "[]";
    }

    public void setDefaultValue(String value) {
        throw new UnsupportedOperationException();
    }

    public String getDefaultValue() {
        // Arrays default to the literal null in generated code.
        return "null";
    }

    public boolean validate() {
        return baseType.validate();
    }

    public void setValidateErrorMessage(String validateErrorMessage) {
        throw new UnsupportedOperationException();
    }

    public String getValidateErrorMessage() {
        return baseType.getValidateErrorMessage();
    }

    public void addOutputLine(String line) {
        throw new UnsupportedOperationException();
    }

	public String getName() {
		return baseType.getName() + "[]";
	}

	public QName getXmlType() {
		return xmlType;
	}


	public void setXmlType(QName qname) {
		this.xmlType = qname;
	}

	public Class getClassType() {
		// Creates a zero-length array of the base class only to obtain its class; e.g. base String
		// gives String[].class.
		return (Array.newInstance(this.baseType.getClassType(), 0)).getClass();
	}

	public JavaType getBaseType() {
		return baseType;
	}
	
	public void setName(String name) {
	}


    public void setXSDList(boolean xsdList) {
        this.xSDList = xsdList;
    }

    public boolean isXSDList() {
        return xSDList;
    }
}
