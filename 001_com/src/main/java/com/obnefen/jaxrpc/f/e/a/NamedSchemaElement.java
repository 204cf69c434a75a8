package com.obnefen.jaxrpc.f.e.a;

import com.obnefen.jaxrpc.i.b.c_2;

import javax.xml.namespace.QName;

/**
 * Base for schema elements that carry a QName. The name stays null until set, so Schema's name
 * lookups never match an unnamed child.
 */
public abstract class NamedSchemaElement extends ParentSchemaElement implements com.obnefen.jaxrpc.f.e.u {

    protected QName name;
    protected c_2 javaType;

    public NamedSchemaElement() {

    }

    public QName getName() {
        return this.name;
    }

    public void setName(QName name) {
        this.name = name;
    }

    public c_2 getJavaType() {
        return javaType;
    }

    public void setJavaType(c_2 javaType) {
        this.javaType = javaType;
    }
}
