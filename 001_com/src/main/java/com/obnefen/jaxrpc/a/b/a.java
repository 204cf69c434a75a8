package com.obnefen.jaxrpc.a.b;

import com.obnefen.jaxrpc.util.b_2;

import javax.xml.namespace.QName;

/**
 * Serializes arrays in SOAP encoding: the array element carries xsi:type soapenc:Array and a
 * soapenc:arrayType giving the item type and the length, e.g. "xsd:int[3]".
 */
public class a extends b {

    public a(Class javaType, QName xmlType) {
        super(javaType, xmlType);
    }

    protected boolean isLiteral() {
        return false;
    }

    protected void writeType(com.obnefen.jaxrpc.util.d.b writer, QName itemType, QName xmlType, int length) {
        String encPrefix = writer.addNamespaceDeclaration("http://schemas.xmlsoap.org/soap/encoding/");
        writer.writeAttribute("type", "http://www.w3.org/2001/XMLSchema-instance", encPrefix + ":Array");
        String itemPrefix = writer.addNamespaceDeclaration(itemType.getNamespaceURI());
        writer.writeAttribute("arrayType", "http://schemas.xmlsoap.org/soap/encoding/",
            b_2.asValue(itemPrefix, itemType) + "[" + length + "]");
    }
}
