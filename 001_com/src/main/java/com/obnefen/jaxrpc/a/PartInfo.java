package com.obnefen.jaxrpc.a;

import javax.xml.namespace.QName;
import javax.xml.rpc.ParameterMode;

/**
 * One part of a SOAP message, as seen by the serializers and the handlers: its name, its
 * parameter mode and its Java and XML types.
 */
public interface PartInfo {

    public Class getClassType();

    public com.obnefen.jaxrpc.i.b.JavaType getJavaType();

    public QName getName();

    public ParameterMode getParameterMode();

    public QName getXmlType();
}
