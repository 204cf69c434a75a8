package com.obnefen.jaxrpc.a.a;

import javax.xml.namespace.QName;

/**
 * The deserialization side of a message: namespace scope, encoding style and the deserializers
 * for the XML types met in the message.
 */
public interface e
{
    /**
     * Resolves a prefixed type name such as "xsd:int" with the namespaces in scope.
     */
    QName getQNameFromType(String type);

    String getEncodingStyle();

    void setEncodingStyle(String encodingStyle);

    c findDeserializer(QName xmlType, boolean isNillable);

    String findNamespaceUri(String prefix);

    String findNamespacePrefix(String uri);

    void startPrefixMapping(String prefix, String uri);

    boolean isRequest();

    boolean getPartUse();
}
