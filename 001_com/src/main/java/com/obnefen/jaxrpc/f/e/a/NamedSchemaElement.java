/*
 * Abstract container base that adds a qualified name and an associated Java type. The name lookups
 * in Schema cast matching children to this class to compare getName with the requested name.
 */
package com.obnefen.jaxrpc.f.e.a;

import com.obnefen.jaxrpc.i.b.JavaType;

import javax.xml.namespace.QName;

public abstract class NamedSchemaElement extends ParentSchemaElement implements com.obnefen.jaxrpc.f.e.NamedJavaType {

    protected QName name;
    protected JavaType javaType;

    public NamedSchemaElement() {

    }

    public QName getName() {
        return this.name;
    }

    public void setName(QName name) {
        this.name = name;
    }

    public JavaType getJavaType() {
        return javaType;
    }

    public void setJavaType(JavaType javaType) {
        this.javaType = javaType;
    }
}
