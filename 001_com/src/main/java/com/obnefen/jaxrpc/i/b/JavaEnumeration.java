/*
 * Java class model of an enumeration, built up one XSD label at a time.
 */
package com.obnefen.jaxrpc.i.b;

public interface JavaEnumeration extends JavaClass {
    public void addLabel(com.obnefen.jaxrpc.f.e.XSDEnumeration label);
}
