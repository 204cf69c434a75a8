/*
 * Encoded variant of the enumeration serializer. It reports itself as non-literal and marks each
 * element with an xsi:type attribute. That type is looked up from the enumeration's Java class in
 * the type repository.
 */
package com.obnefen.jaxrpc.a.b;

import com.obnefen.jaxrpc.util.b_2;

import javax.xml.namespace.QName;

/**
 * Utility class to serialize enumerations during rpc/enc serialization
 *
 *
 */
public class f
    extends g
{

    public f(Class javaType, QName xmlType)
    {
        super(javaType, xmlType);
    }

    protected boolean isLiteral()
    {
        // This is an encoded serializer...
        return false;
    }

    protected void writeType( com.obnefen.jaxrpc.util.d.b writer, Class javaType, e context )
    {
        QName xmlType = context.getTypeRepository().getXmlTypeFromJavaClass(javaType);

        // The namespace is declared first so that asValue can build a prefixed type value, for
        // example prefix:LocalName.
        String prefix = writer.addNamespaceDeclaration( xmlType.getNamespaceURI() );
        writer.writeAttribute("type", "http://www.w3.org/2001/XMLSchema-instance", b_2.asValue(prefix, xmlType));
        
    }

}
