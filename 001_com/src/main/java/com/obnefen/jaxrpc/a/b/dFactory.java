/*
 * Holds at most one SAX serializer for each of two encoding styles. Slot 0 is the encoded style
 * and slot 1 the literal style. The public addSerializer and getSerializer both map their boolean
 * flag to that slot index.
 */
package com.obnefen.jaxrpc.a.b;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.rpc.encoding.Serializer;
import javax.xml.rpc.encoding.SerializerFactory;

/**
 * Factory used to obtain serializers.
 */
public class dFactory implements SerializerFactory, com.obnefen.jaxrpc.a.k
{
    protected List mechanisms;
    /**
     * Indexed by encoding style: 0 when isLiteral is false, 1 when it is true. A slot stays null
     * until a serializer is added for it.
     */
    protected d[] soapSerializers;


    public dFactory()
    {
        mechanisms = new ArrayList();
        // Only support SAX mechanism
        mechanisms.add("SAX");

        // Initialize arrays to hold appropriate Serializer
        soapSerializers = new d[2];

    }

    private void addSerializer( d serializer, byte encodingStyle )
    {

        if( serializer == null )
            throw new com.obnefen.jaxrpc.a.RpcRuntimeException("Cannot add null serializer to SerializerFactory");

        // Rejects any serializer whose mechanism differs from the single SAX entry advertised in
        // mechanisms.
        if( !"SAX".equals(serializer.getMechanismType()) )
            throw new com.obnefen.jaxrpc.a.RpcRuntimeException("The specified serializer supports the "+serializer.getMechanismType() +" mechanism, while this factory only accepts: "+"SAX");

        // Put the serializer in the appropriate array/hashtable based on SOAP encoding mechanism
        if ( encodingStyle < 0|| encodingStyle >= 2)
            throw new com.obnefen.jaxrpc.a.RpcRuntimeException("The specified serializer type [" + encodingStyle + "] is unsupported");

        // A second add for the same style replaces the earlier serializer.
        soapSerializers[encodingStyle] = serializer;
    }

    public d getSerializer( boolean isLiteral )
    {

        byte encodingStyle = (byte)((isLiteral) ? 1 : 0);

        // The byte derived above is only ever 0 or 1, so this range check cannot throw here.
        if ( encodingStyle < 0|| encodingStyle >= 2)
            throw new com.obnefen.jaxrpc.a.RpcRuntimeException("The specified serializer type [" + encodingStyle + "] is unsupported");

        // Returns null if no serializer was added for this style.
        return soapSerializers[encodingStyle];
    }


    public Serializer getSerializerAs( String mechanismType )
    {
        if( !"SAX".equals(mechanismType) )
            throw new com.obnefen.jaxrpc.a.RpcRuntimeException("Unsupported mechamism type: " + mechanismType);

        // Ignores the literal slot, so a factory that holds only a literal serializer returns null
        // here.
        return soapSerializers[0];
    }

    public Iterator getSupportedMechanismTypes()
    {
        return mechanisms.iterator();
    }

    public void addSerializer( d serializer, boolean isLiteral )
    {
        byte encodingStyle = (byte)((isLiteral) ? 1 : 0);
        // The context class passes its isHeader flag as isLiteral, so header serializers end up in
        // slot 1.
        addSerializer( serializer, encodingStyle );
    }

}
