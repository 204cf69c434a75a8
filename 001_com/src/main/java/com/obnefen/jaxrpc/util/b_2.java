package com.obnefen.jaxrpc.util;

import javax.xml.namespace.QName;

/**
 * Helpers for writing and deriving XML type names.
 */
public class b_2 {

    private b_2() {
    }

    /**
     * The name of the array type of the given type, as used in SOAP encoding: the local part gets
     * "[]", e.g. xsd:int gives xsd:int[]. Namespace and prefix stay.
     */
    public static QName asArray(QName type) {
        return new QName(type.getNamespaceURI(), type.getLocalPart() + "[]", type.getPrefix());
    }

    /**
     * The QName as an attribute value, e.g. "xsd:int". An empty or null prefix gives the local
     * part alone.
     */
    public static String asValue(String prefix, QName type) {
        if (prefix == null || prefix.length() == 0) {
            return type.getLocalPart();
        }
        return prefix + ":" + type.getLocalPart();
    }
}
