/*
 * Resolves attachment-style Java types by Java class name, by XML type QName, or by Class for
 * array types already built by name. The static block registers four AttachmentType objects, each
 * under its class name and under its own XML type, so both maps share the same objects. An array
 * name is resolved by stripping its last "[" suffix, recursively, and wrapping the component type
 * in an ArrayType that is recorded by its class name. getType(Class) only finds arrays recorded
 * this way, so it returns null until getType(String) has resolved that array's name.
 */
package com.obnefen.jaxrpc.e;

import com.obnefen.jaxrpc.i.b.JavaType;

import java.util.HashMap;
import java.util.Map;

import javax.xml.namespace.QName;

public class MimeTypeRegistry {
    /**
     * Keyed by fully qualified class name, without array brackets.
     */
    static Map mimeTypesJavaClass;
    static Map mimeTypesQName;
    /**
     * Starts empty and grows only through getType(String); keyed by each ArrayType's class name.
     */
    static Map arrayTypes;

    MimeTypeRegistry() {
    }

    JavaType getType( String str ) {
        // For "java.awt.Image[][]" the recursion resolves "java.awt.Image[]", then
        // "java.awt.Image", building one ArrayType per level.
        int i = str.lastIndexOf( "[" );
        Object obj = null;
        if( i != -1 ) {
            // array types are built from their component type and cached by class name
            JavaType componentType = getType( str.substring( 0, i ) );
            if( componentType != null ) {
                com.obnefen.jaxrpc.i.b.c.ArrayType arrayType = new com.obnefen.jaxrpc.i.b.c.ArrayType( componentType, null );
                // The first ArrayType for a name stays in the map, but every call returns the
                // instance it just built.
                if( !arrayTypes.containsKey( arrayType.getClassType().getName() ) ) {
                    arrayTypes.put( arrayType.getClassType().getName(), arrayType );
                }
                obj = arrayType;
            }
        }
        else {
            // Unknown names give null here, and a null component makes every enclosing array level
            // return null as well.
            obj = mimeTypesJavaClass.get( str );
        }
        return (JavaType) obj;
    }

    public JavaType getType( QName qName ) {
        return (JavaType) mimeTypesQName.get( qName );
    }

    public JavaType getType( Class cls ) {
        if( arrayTypes.containsKey( cls.getName() ) ) {
            return (JavaType) arrayTypes.get( cls.getName() );
        }
        return null;
    }

    static {
        MimeTypeRegistry.mimeTypesJavaClass = new HashMap();
        MimeTypeRegistry.mimeTypesQName = new HashMap();
        JavaType imageType = new com.obnefen.jaxrpc.i.b.c.AttachmentType( 1 );
        MimeTypeRegistry.mimeTypesJavaClass.put( "java.awt.Image", imageType );
        MimeTypeRegistry.mimeTypesQName.put( imageType.getXmlType(), imageType );
        JavaType multipartType = new com.obnefen.jaxrpc.i.b.c.AttachmentType( 4 );
        MimeTypeRegistry.mimeTypesJavaClass.put( "javax.mail.internet.MimeMultipart", multipartType );
        MimeTypeRegistry.mimeTypesQName.put( multipartType.getXmlType(), multipartType );
        JavaType sourceType = new com.obnefen.jaxrpc.i.b.c.AttachmentType( 5 );
        MimeTypeRegistry.mimeTypesJavaClass.put( "javax.xml.transform.Source", sourceType );
        MimeTypeRegistry.mimeTypesQName.put( sourceType.getXmlType(), sourceType );
        JavaType dataHandlerType = new com.obnefen.jaxrpc.i.b.c.AttachmentType( 7 );
        MimeTypeRegistry.mimeTypesJavaClass.put( "javax.activation.DataHandler", dataHandlerType );
        MimeTypeRegistry.mimeTypesQName.put( dataHandlerType.getXmlType(), dataHandlerType );
        MimeTypeRegistry.arrayTypes = new HashMap();
    }
}
