package com.obnefen.jaxrpc.a.a.a;

import com.obnefen.jaxrpc.a.MessageBase;
import com.obnefen.jaxrpc.SoapXsdConstants;

import javax.xml.namespace.QName;

import org.apache.log4j.Category;
import org.xml.sax.Attributes;

/**
 * This class handles the contents of a SOAP-ENV:Envelope XML element.  The 
 * next SOAPHandler pushed onto the handler stack should be either a 
 * HeaderHandler or a BodyHandler depending on the element encountered.  
 * Note that this SOAPHandler will remain on the stack until it processes 
 * the end of the Envelope.  It will then pop itself off the stack.
 */
public class q extends r
{
    private final static Category log = Category.getInstance( q.class );

    public q(MessageBase msgInfo)
    {
        super(msgInfo);
        
        if(log.isDebugEnabled())
            log.debug("EnvelopeHandler created");
    }

    public void startElement(QName name, Attributes attributes, com.obnefen.jaxrpc.a.a.d context)
    {
        if(log.isDebugEnabled())
            log.debug( "EnvelopeHandler.startElement: " + name);

        super.startElement(name, attributes, context);
        
        // get the encoding style
        String encodingStyle = 
            attributes.getValue("http://schemas.xmlsoap.org/soap/envelope/", "encodingStyle");
        if(encodingStyle == null)
        {
            // default to SOAP encoding
            encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";
        }
        // Set again for every Body or Header start, so the later element's style replaces the
        // earlier one.
        context.setEncodingStyle(encodingStyle);
            
        if(SoapXsdConstants.SOAP_BODY.equals(name))
        {
            // Section 1 sends the body to s whatever the operation style; otherwise the operation
            // style picks t over n.
            if(messageInfo.getCurrentSection() == 1)
            {
                context.pushSOAPHandler(
                    new IgnoreElementHandler (messageInfo));
            }
            else if(messageInfo.getOperationStyle())
            {
                // use message factory
                context.pushSOAPHandler(
                    new RPCBodyHandler(messageInfo));
            }
            else
            {
                context.pushSOAPHandler(
                    new n(messageInfo));
            }
        }
        else if(SoapXsdConstants.SOAP_HEADER.equals(name))
         {
            // Recorded before the handler is chosen, so it is set even when the header goes to s.
            messageInfo.hasHeaders(true);
            // For headers s is chosen on section 0, not on section 1 as for the body.
            if(messageInfo.getCurrentSection() == 0)
            {
                context.pushSOAPHandler(
                    new IgnoreElementHandler (messageInfo));
            }
            else if(messageInfo.getOperationStyle())
            {
                // use message factory
                context.pushSOAPHandler(
                    new RPCHeaderHandler (messageInfo));
            }
            else
            {
                context.pushSOAPHandler(
                    new o (messageInfo));
            }
        }
        else
        {
            log.error("The envelope handler expected a body or header but got a: " + name.toString());
        }
    }

    public void endElement(QName name, com.obnefen.jaxrpc.a.a.d context)
    {
        if(log.isDebugEnabled())
            log.debug("EnvelopeHandler.endElement: " + name);
            
        super.endElement(name, context);
        
        if(SoapXsdConstants.SOAP_ENVELOPE.equals(name))
        {
            // at this level only 2 handlers may be left on the stack
            if(context.SOAPHandlerStackSize() == 2)
            {
                popSOAPHandler(context);
            }
            else
            {
                // log an error
                log.error("Additional element on SOAP handler stack at end of envelope.");
            }
        }
        else
        {
            log.error("Unexpected element terminated. Expected Body, got [" +
                name + "]" );
        }
    }
}
