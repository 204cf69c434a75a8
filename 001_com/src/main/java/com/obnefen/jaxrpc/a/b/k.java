package com.obnefen.jaxrpc.a.b;

import com.obnefen.jaxrpc.Singleton;
import com.obnefen.jaxrpc.i.b.JavaType;
import com.obnefen.jaxrpc.util.b_2;

import javax.xml.namespace.QName;

/**
 * Serializer for JavaBeans in SOAP encoded messages. Beans are written with deferred
 * serialization and referenced through the href attribute.
 *
 */
public class k
    extends n
{

    public k(Class javaType, QName xmlType)
    {
        super(javaType, xmlType);
    }

    protected boolean isLiteral()
    {
        return false;
    }

    public void serialize( String child, String serializationnamespace, Object value,
        com.obnefen.jaxrpc.util.d.b writer, e context, JavaType type )
    {
        com.obnefen.jaxrpc.e.c defSer = context.getDeferredSerializations();

        // Start writing the JavaBean
        writer.startElement( serializationnamespace, child );

        // A non-null bean is serialized deferred; if already registered, its
        // existing ID is used in the href attribute.
        if( value != Singleton.getInstance() )
        {
            // lookupID gives 0 for an unregistered value, and registering returns its id. A bean
            // reached twice therefore shares one id and one registration.
            int beanID = defSer.lookupID(value);
            if( beanID == 0 )
                beanID = defSer.insertInfo(value, context, javaType, xmlType, type);
            // For example, id 3 gives href "#id3", matching the id="id3" written by
            // finishSerialization.
            writer.writeAttribute("href", "#id" + beanID);
        }
        else // If the bean is null, a null value of the runtime type should be serialized
        {
            // The value equal to a_2.getInstance() stands for null and is written as nil with the
            // declared type.
            String prefix = writer.addNamespaceDeclaration( type.getXmlType().getNamespaceURI() );
            writer.writeAttribute( "type", "http://schemas.xmlsoap.org/soap/encoding/", b_2.asValue( prefix, type.getXmlType() ) );
            writer.writeAttribute( "nil", "http://www.w3.org/2001/XMLSchema-instance", "true" );
        }
        writer.endElement();
    }

    public void finishSerialization( Object value, com.obnefen.jaxrpc.util.d.b writer, e context, JavaType type )
    {
        // Extract the XML qualified name from the runtime type value
        QName dataType = type.getXmlType();

        // Get reference to deferred serializers
        com.obnefen.jaxrpc.e.c defSer = context.getDeferredSerializations();

        // Start writing the actual bean
        writer.startElement( dataType.getNamespaceURI(), dataType.getLocalPart() );

        // Serialize any attributes that this JavaBean has
        serializeAttributes( value, writer, context, type);

        // Write the encodingStyle as an attribute
        writer.writeAttribute( "encodingStyle", "http://schemas.xmlsoap.org/soap/envelope/",
            "http://schemas.xmlsoap.org/soap/encoding/" );

        // Write ID
        int beanID = defSer.lookupID(value);
        // This must match the href from serialize; both come from lookupID on the same value.
        writer.writeAttribute("id", "id" + beanID);

        // Write the run time type from the value.
        String prefix = writer.addNamespaceDeclaration( dataType.getNamespaceURI() );
        writer.writeAttribute( "type", "http://www.w3.org/2001/XMLSchema-instance", b_2.asValue( prefix, dataType ) );

        // Write properties of this JavaBean
        serializeProperties( value, writer, context, type);

        // End the JavaBean element
        writer.endElement();

    }


}
