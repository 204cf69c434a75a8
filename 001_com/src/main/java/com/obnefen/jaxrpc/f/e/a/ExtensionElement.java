/*
 * Container element for a type extension whose base is a qualified name, set after construction
 * and returned unchanged.
 */
package com.obnefen.jaxrpc.f.e.a;

import com.obnefen.jaxrpc.f.e.v;

import javax.xml.namespace.QName;

public class ExtensionElement extends ParentSchemaElement implements com.obnefen.jaxrpc.f.e.XSDExtension {

    protected QName base;

    public ExtensionElement() {
        schemaElementType = v.EXTENSION_TYPE;
    }

    public void setBase(QName base) {
        this.base = base;
    }

    public QName getBase() {
        return base;
    }

}
