package com.obnefen.jaxrpc.util;

import javax.xml.namespace.QName;

/**
 * A QName that also records whether the name is namespace qualified in the message, as given by
 * the schema's elementFormDefault. Equality stays that of QName: namespace URI and local part.
 */
public class JAXRPCQName extends QName {

    private final boolean qualified;

    public JAXRPCQName(String namespaceURI, String localPart, boolean qualified) {
        super(namespaceURI, localPart);
        this.qualified = qualified;
    }

    /**
     * Copies namespace URI, local part and prefix of the given name.
     */
    public JAXRPCQName(QName qname, boolean qualified) {
        super(qname.getNamespaceURI(), qname.getLocalPart(), qname.getPrefix());
        this.qualified = qualified;
    }

    public boolean isQualified() {
        return qualified;
    }
}
