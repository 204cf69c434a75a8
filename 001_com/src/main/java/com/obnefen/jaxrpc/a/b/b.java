package com.obnefen.jaxrpc.a.b;

import com.obnefen.jaxrpc.i.b.JavaType;

import java.lang.reflect.Array;

import javax.xml.namespace.QName;

import org.apache.log4j.Category;

/**
 * Array serializer; subclasses supply writeType for the encoded wrapper element.
 */
public abstract class b extends d
{

    private final static Category log = Category.getInstance(b.class.getName());

    public b(Class javaType, QName xmlType)
    {
        super(javaType, xmlType);
    }


    public void serialize( String child, String uri, Object value, com.obnefen.jaxrpc.util.d.b writer, e context, JavaType type )
    {
        d itemSerializer = null;
        com.obnefen.jaxrpc.i.b.ArrayType arrayType = (com.obnefen.jaxrpc.i.b.ArrayType)type;
        context.getTypeRepository();
        QName elementType = arrayType.getBaseType().getXmlType();
        Class componentClass = javaType.getComponentType();

        // Handle null values
        if( value == null )
        {
            // A null array writes nothing, not even an empty element.
            return;
        }

        // Determine number of elements in the array to serialize and if the
        // array itself should be serialized
        int length = Array.getLength(value);
        // Only the encoded form gets an outer element with type information. The literal form
        // repeats child once per item with no wrapper.
        if( !isLiteral() )
        {
            writer.startElement( uri, child );
            writeType( writer, elementType, xmlType, length );
        }

        if( !arrayType.isXSDList() )
        {
            JavaType itemArrayType = arrayType.getBaseType();

            itemSerializer = context.findSerializer(
                componentClass, elementType, arrayType.getBaseType(), isLiteral() );

            // Items use the namespace of the element type rather than uri.
            for ( int curIndex = 0; curIndex < length; curIndex++ )
                itemSerializer.serialize( child, getURI( elementType ), Array.get( value, curIndex ),
                    writer, context, itemArrayType );
        }
        else
        {
            // Special case for XML lists (WSDL Array).
            serializeXSDList(child, uri, value, length, elementType, componentClass, writer, context);
        }

        // Close the array element, which is only present if the SOAP dialect
        // is SOAP ENC
        if( !isLiteral() )
            writer.endElement();
    }


    protected abstract void writeType( com.obnefen.jaxrpc.util.d.b writer, QName itemType, QName xmlType, int length );


    /**
     * Serialize the array as a space-separated XML list inside a single element.
     *
     * @param name
     * @param namespace
     * @param value
     * @param length
     * @param elementType
     * @param componentClass
     * @param writer
     * @param context
     */
    private void serializeXSDList( String name, String namespace, Object value, int length, QName elementType, Class componentClass, com.obnefen.jaxrpc.util.d.b writer, e context )
    {


        writer.startElement(namespace, name);

        // Write the array items
        com.obnefen.jaxrpc.a.c.a itemHandler = com.obnefen.jaxrpc.e.TypeDelegateRegistry.getInstance().getTypeDelegate(componentClass, elementType);
        for( int curIndex = 0; curIndex < length; curIndex++ )
        {
            writer.writeCData(itemHandler.getValueOf(Array.get(value,curIndex)));
            // The separator goes only between items, so {1,2,3} gives "1 2 3" and an empty array
            // gives an empty element.
            if( curIndex < length-1 )
                writer.writeCData(" ");
        }

        writer.endElement();

    }


    public void finishSerialization( Object value, com.obnefen.jaxrpc.util.d.b writer, e context, JavaType type )
    {
        // Arrays are written in full by serialize, so this only logs.
        log.error( "finishSerialization called on Array" );
    }
}
