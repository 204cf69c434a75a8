package com.obnefen.jaxrpc.f.e.a;

import com.obnefen.jaxrpc.f.e.v;

import javax.xml.namespace.QName;

public class RestrictionElement extends ParentSchemaElement implements com.obnefen.jaxrpc.f.e.Restriction {

    /**
     * Base type QName. It is null until setBase is called, and the setter accepts null.
     */
    protected QName base;

    public RestrictionElement() {
        schemaElementType = v.RESTRICTION_TYPE;
    }

    public void setBase(QName base) {
        this.base = base;
    }

    public QName getBase() {
        return base;
    }

}
