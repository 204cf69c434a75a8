package com.obnefen.jaxrpc.a.b;

import com.obnefen.jaxrpc.a.PartInfo;
import com.obnefen.jaxrpc.a.MessageBase;

import javax.xml.namespace.QName;
import javax.xml.rpc.encoding.SerializationContext;
import javax.xml.rpc.encoding.TypeMapping;

import org.apache.log4j.Category;

/**
 * This class implements the serializer context.
 * It transfers some information to the serializer methods that are not present as
 * java bean properties.
 */
public class e
        extends com.obnefen.jaxrpc.a.TypeContext
        implements SerializationContext, p {

    private String encodingStyle;
    private MessageBase messageInfo;
    private int messagePartType;
    private com.obnefen.jaxrpc.e.c map;
    /**
     * These are the values for messagePartType. The fault serializer compares against them to
     * choose header or body output.
     */
    public static final int HEADER = 1;
    public static final int BODY = 2;
    private final static Category log = Category.getInstance(e.class.getName());

    public void setDeferredSerializations(com.obnefen.jaxrpc.e.c map) {
        this.map = map;
    }

    public e(com.obnefen.jaxrpc.e.TypeRegistry config, MessageBase typeInfo) {
        super(config);
        this.messageInfo = typeInfo;
    }

    public com.obnefen.jaxrpc.e.c getDeferredSerializations() {
        return this.map;
    }

    /**
     * Find a serializer for a java element.
     */
    public d findSerializer(PartInfo info, boolean isHeader) {
        d serializer = findSerializer( info.getClassType(), info.getXmlType(), info.getJavaType(), isHeader );
        return serializer;
    }

    /**
     * Find a serializer for a java element. Called from helper methods.
     */
    public d findSerializer(Class type, QName xmlType, com.obnefen.jaxrpc.i.b.JavaType javaType, boolean isHeader) {
        // The mapping depends on the current encodingStyle, so setEncodingStyle affects which
        // factory is found.
        TypeMapping tm = getTypeMappingRegistry().getTypeMapping( encodingStyle );
        dFactory factory = ( dFactory ) tm.getSerializer( type, xmlType );
        if ( factory == null )
        {
            // No serializer registered yet: create and register one, then look it up again.
            if( log.isDebugEnabled() )
                log.debug( "Could not find serializer for: "+type+" - "+xmlType );

            // Relies on the registration making the repeated lookup return a factory; otherwise
            // this recursion would not end.
            registerNewTypeMapping( type, xmlType, javaType, isHeader );
            return findSerializer( type, xmlType, javaType, isHeader );
        }
        else{
            // The header flag picks the factory slot, matching the slot it was registered under.
            return factory.getSerializer( isHeader );
        }
    }

    /**
     * Register a new Serializer for the type.
     *
     * @param type
     * @param xmlType
     * @param javaType
     * @param isHeader
     */
    private void registerNewTypeMapping( Class type, QName xmlType, com.obnefen.jaxrpc.i.b.JavaType javaType, boolean isHeader ) {

        TypeMapping tm = getTypeMappingRegistry().getTypeMapping( encodingStyle );
        dFactory factory = new dFactory();

        // Create the correct serializer...
        d serializer;
        // The class of javaType picks the serializer family. For most families, isHeader then
        // picks between two variants.
        if( javaType instanceof com.obnefen.jaxrpc.i.b.ArrayType ) {
            if( isHeader )
                serializer = new c( type, xmlType );
            else
                serializer = new a( type, xmlType );
        } else if( javaType instanceof com.obnefen.jaxrpc.i.b.JavaException ) {
            if( log.isDebugEnabled() )
                log.debug( "Creating exception serializer: "+type+" - "+xmlType );
            if( isHeader )
                serializer = new l( type, xmlType );
            else
                serializer = new i( type, xmlType );
        } else if( javaType instanceof com.obnefen.jaxrpc.i.b.JavaBean ) {
            if( isHeader )
                serializer = new LiteralBeanSerializer( type, xmlType );
            else
                serializer = new k( type, xmlType );
        } else if( javaType instanceof com.obnefen.jaxrpc.i.b.MimeType ) {
            serializer = new o( type, xmlType );
        } else if( javaType instanceof com.obnefen.jaxrpc.i.b.c.AbstractEnumType ) {
            if( log.isDebugEnabled() )
                log.debug( "Creating enumeration serializer: "+type+" - "+xmlType );
            if( isHeader )
                serializer = new h( type, xmlType );
            else
                serializer = new f( type, xmlType );
        } else { // Unknown; not array, not exception, not bean, not enumeration...
            serializer = new q( type, xmlType, isHeader);
        }
        // Only the slot for this isHeader value is filled.
        factory.addSerializer(serializer, isHeader);


        // Register the factory
        tm.register( type, xmlType, factory, tm.getDeserializer( type, xmlType ) );
    }


    public String getEncodingStyle() {
        return encodingStyle;
    }

    public void setEncodingStyle(String encodingStyle) {
        this.encodingStyle = encodingStyle;
    }

    public int getMessagePartType() {
        return messagePartType;
    }

    public void setMessagePartType(int messagePartType) {
        this.messagePartType = messagePartType;
    }


    /**
     * Get a id which identify the value.
     */
    public int getMimeID(Object value) {
        // Null maps to 0. Distinct values with equal hashCode share an id.
        return value == null? 0 : value.hashCode();
    }

    /**
     * Registers a value to be sent as a MIME part.
     */
    public void addMimePart(com.obnefen.jaxrpc.i.b.JavaType type, Object value) {
        // type must be a com.obnefen.jaxrpc.i.b.MimeType, else the cast throws ClassCastException.
        messageInfo.addMimePart((com.obnefen.jaxrpc.i.b.MimeType)type, value);
    }
}
