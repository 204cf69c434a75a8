package com.obnefen.jaxrpc.a.b;

import com.obnefen.jaxrpc.i.b.JavaType;

import javax.xml.namespace.QName;
import javax.xml.rpc.soap.SOAPFaultException;

import org.apache.log4j.Category;

/**
 * FaultSerializer is a wrapper class that serializes all exceptions. Some exceptions
 * are serialized as Faults, some are serialized inside a HeaderFault element.
 */
public abstract class j
    extends d
{

    private final static Category log = Category.getInstance(j.class.getName());
    
    protected j( Class javaType, QName xmlType )
    {
        super( javaType, xmlType );
    }

    /**
     * Faults are always written in encoded form.
     */
    protected boolean isLiteral()
    {
        return false;
    }

    /**
     * Returns an exception serializer, based on the serialization style.
     */
    protected abstract d getBaseSerializer( Class javaType, QName xmlType );


    /**
	 * Called when an exception should be serialized.
     */
    public void serialize( String namespace, String child, Object value,
        com.obnefen.jaxrpc.util.d.b writer, e context, JavaType type )
    {
        // Get the java type from the value, we cannot use type from WSDL because
        // it is cast to it's base type not knowing if it is an exception,
        // indirect exception or not exception.
        Class classType = value.getClass();
        // The runtime class, not the WSDL type, selects the repository type. factType and xmlType
        // stay null when the class is unknown.
        JavaType factType = context.getTypeRepository().getType( classType.getName() );
        QName xmlType = null;
        if (factType != null) {
            xmlType = factType.getXmlType();
        }

        // Get the correct base serializer for the element and qualified name of
        // serialize the exception.
        d baseSer = getBaseSerializer( classType, xmlType );

        // Header faults written in the header part are serialized directly by the base serializer.
        if ( factType instanceof com.obnefen.jaxrpc.i.b.c.FaultType && ((com.obnefen.jaxrpc.i.b.c.FaultType)factType).isHeaderFault()
            && context.getMessagePartType() == e.HEADER )
        {
            // A header fault written in the header part gets no Fault wrapper.
            baseSer.serialize( namespace, child, value, writer, context, factType );
            return;
        }

        // The envelope prefix is declared first because both the xsi:type and the default
        // faultcode use it.
        String env = writer.addNamespaceDeclaration("http://schemas.xmlsoap.org/soap/envelope/");

        // Start the element for the Fault.
        writer.startElement("http://schemas.xmlsoap.org/soap/envelope/", "Fault");
        writer.writeAttribute("type", "http://www.w3.org/2001/XMLSchema-instance", env+":Fault");

        // Serialize the faultcode.
        if( value instanceof SOAPFaultException )
        {
            // Serialize the data from the SOAPFaultException
            SOAPFaultException sfe = (SOAPFaultException)value;
            QName faultcode = sfe.getFaultCode();

            // Serialize the faultcode of the exception.
            writer.startElement("", "faultcode");
            // The faultcode namespace is declared so that the prefix:local value written next
            // resolves.
            String prefix = writer.addNamespaceDeclaration(faultcode.getNamespaceURI());
            writer.writeCData(prefix + ":" + faultcode.getLocalPart());
            writer.endElement();

            // Serialize the faultstring of the exception.
            String faultString = sfe.getFaultString();
            writer.startElement("", "faultstring");
            writer.writeCData(faultString);
            writer.endElement();
            String faultActor = sfe.getFaultActor();
            // faultactor is written only when it is non-empty.
            if( faultActor != null && faultActor.length() != 0)
            {
                writer.startElement("", "faultactor");
                writer.writeCData(faultActor);
                writer.endElement();
            }

            sfe.getDetail();

        }
        else
        {
            // The exception is not a SOAPFaultException, use some default values.

            // Serialize the faultcode.
            writer.startElement("", "faultcode");
            writer.writeCData(env+":Server");
            writer.endElement();

            // Serialize the faultstring.
            writer.startElement("", "faultstring");
            // value must be an Exception here. With no message and an unknown class, the text
            // reads "An Exception of type: null was thrown."
            String text = ((Exception)value).getMessage();
            if( text != null && text.length() != 0)
                writer.writeCData(text);
            else // If no text use the type name.
                writer.writeCData("An Exception of type: "+xmlType+" was thrown.");
            writer.endElement();
        }

        // Start the element for the detail
        writer.startElement("", "detail");

        // Else let the base serializer do the serialization of the detail.
        if( java.rmi.RemoteException.class.isAssignableFrom(classType) &&
            javax.xml.rpc.soap.SOAPFaultException.class.isAssignableFrom(classType) )
        {
            // If the exception is mapped to a Fault element, do not include a optional
            // type in the detail element.
            writer.endElement(); // End the detail element.

            // End the Fault element.
            writer.endElement();
            return;
        }
        else if ( factType == null )
        {
            // An unknown runtime type leaves the detail element empty.
            writer.endElement(); // End the detail element.

            // End the Fault element.
            writer.endElement();
            return;
        }
        else if ( factType instanceof com.obnefen.jaxrpc.i.b.c.FaultType &&
            ((com.obnefen.jaxrpc.i.b.c.FaultType)factType).isHeaderFault() &&
            context.getMessagePartType() == e.BODY )
        {
            // Header faults get an empty detail when written in the body.
            writer.endElement(); // End the detail element.

            // End the Fault element.
            writer.endElement();
            return;
        }

        // Only a known type that is not a header fault in the body reaches here. The base
        // serializer writes into the open detail element, then detail and Fault close in that
        // order.
        baseSer.serialize( namespace, child, value, writer, context, factType );

        writer.endElement(); // End the detail element.

        // End the Fault element.
        writer.endElement();
    }

    /**
     * Finishes deferred serialization of the exception using the base serializer.
     */
    public void finishSerialization( Object value, com.obnefen.jaxrpc.util.d.b writer, e context, JavaType type )
    {
        // Find the java types corresponding to the runtime value.
        Class classType = value.getClass();
        JavaType factType = context.getTypeRepository().getType( classType.getName() );
        // Get the correct base serializer for the element and qualified name of
        // serialize the exception.
        QName xmlType = null;
        if (factType != null) {
            xmlType = factType.getXmlType();
        }

        // The base serializer is chosen by runtime class, but the type passed on is the caller's.
        d baseSer = getBaseSerializer( classType, xmlType );

        // Serialize the content of the exception.
        baseSer.finishSerialization( value, writer, context, type );
    }
}
