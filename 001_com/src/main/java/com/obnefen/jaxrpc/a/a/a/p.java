package com.obnefen.jaxrpc.a.a.a;

import com.obnefen.jaxrpc.a.MessageBase;
import com.obnefen.jaxrpc.SoapXsdConstants;

import javax.xml.namespace.QName;
import javax.xml.rpc.JAXRPCException;
import javax.xml.rpc.soap.SOAPFaultException;

import org.apache.log4j.Category;
import org.xml.sax.Attributes;

/**
 * This class is a "generic" HeaderHandler.  Only the top level header
 * elements are handed to handleElement; nested elements are counted
 * so that the end of the header can be detected.
 */
public abstract class p extends r implements b 
{
    /**
     * Depth of open elements inside the header. Only elements started at depth 0 are dispatched,
     * and every start is counted even when it is ignored.
     */
    private int stack = 0;
    private static QName headerQName =
        new QName("http://schemas.xmlsoap.org/soap/envelope/", 
        "Header");
        
    private final static Category log = Category.getInstance(p.class.getName());

    public p(MessageBase msgInfo)
    {
        super(msgInfo);
    }

    public void startElement(QName name, Attributes attributes, com.obnefen.jaxrpc.a.a.d context)
    {
        if(log.isDebugEnabled())
            log.debug(getClass().getName() + ".startElement: " + name);
         
            // ignore all header sub elements
        if(stack == 0)
        {
            if (SoapXsdConstants.SOAP_CONFORMANCECLAIM.equals(name))
            {
                // conformance claim
                handleConformanceClaim(name, attributes, context);
            }
            else
            {
                Exception opException = messageInfo.getOperationException();            
                
                // if an exception other than a SOAP fault is set, 
                // the header element is handled as exception detail
                if((opException != null) && !(opException instanceof javax.xml.rpc.soap.SOAPFaultException))
                {
                    handleHeaderException(name, attributes, context);
                }
                else
                {
                    _handleElement(name, attributes, context);
                }
            }
        }
        
        stack++;
    }
    
    private void _handleElement(QName name, 
        Attributes attributes, com.obnefen.jaxrpc.a.a.d context)
    {
        // No actor, or the "next" actor, means the header is for this node. Headers for any other
        // actor are skipped but are still counted in stack.
        String actor = getAttributeValue(attributes, "actor");
        
        if(actor == null)
        {
            handleElement(name, attributes, context);
        }
        else if("http://schemas.xmlsoap.org/soap/actor/next".equals(actor))
        {
            handleElement(name, attributes, context);
        }
        // headers for other actors are ignored
    }
    
    /**
     * Override this to handle some processing of Header elements.
     * 
     * @param name
     * @param attributes
     * @param context
     */
    protected abstract void handleElement(QName name, 
                                          Attributes attributes, com.obnefen.jaxrpc.a.a.d context);

    /****
     * Handle the "mustUnderstand" attribute.
     * 
     * If the header element must be understood, a MustUnderstand
     * SOAP fault is set as the operation exception and a
     * JAXRPCException is thrown.
     * 
     * @param attributes The attibutes associated with the header element.
     */
    protected void handleNotUnderStoodHeader(Attributes attributes)
    {
        String mustUnderstand = 
            getAttributeValue(attributes, "mustUnderstand");
        
        // Only the exact strings "1" and "true" raise the fault; an absent attribute or any other
        // value returns normally.
        if(mustUnderstand != null && 
            (mustUnderstand.equals("1") || mustUnderstand.equals("true")))
        {
            // set exception
            QName faultcode = 
                new QName("http://schemas.xmlsoap.org/soap/envelope/", "MustUnderstand");
                
            // The fault is stored before the throw, so it is already in messageInfo when the
            // JAXRPCException propagates.
            SOAPFaultException sfe = new SOAPFaultException(faultcode, "", "", null);
            
            messageInfo.setOperationException(sfe);
            
            throw new JAXRPCException("mustUnderstand");
        }
    }
    
    /**
     * Handles the processing associated with the SOAP conformance claim.
     * 
     * Not implemented.
     * 
     * @param name The QName of the element.
     * @param attributes The Attributes for the element.
     * @param context The deserialization context associated with this message.
     */
    private void handleConformanceClaim(QName name, 
        Attributes attributes, com.obnefen.jaxrpc.a.a.d context)
    {
    }
        
        
    /**
     * Exception handler that stores the deserialized exception
     * as the operation exception.
     */
    private class HeaderExceptionHandler extends l
    {
        public HeaderExceptionHandler(MessageBase messageInfo)
        {
            super(messageInfo, null, null);
        }

        /**
         * Objects that are not Exceptions are ignored, and an Exception goes straight into
         * messageInfo instead of the field used by l.
         */
        public void setException(Object exceptObject)
        {
            if (exceptObject instanceof Exception) 
            {
                messageInfo.setOperationException((Exception) exceptObject);
            }
        }
    }
    
   
    private void handleHeaderException(
        QName name, Attributes attributes, 
        com.obnefen.jaxrpc.a.a.d context)
    { 
        // The returned value is not used.
        messageInfo.getOperationException();
        
          HeaderExceptionHandler exceptionHandler =
              new HeaderExceptionHandler(messageInfo);
              
          ExceptionPropertiesHandler faulthandler =
              new ExceptionPropertiesHandler(messageInfo, exceptionHandler);
              
          
          // Pushed before startElement is forwarded, so w is the current handler when it sees the
          // header child.
          context.pushSOAPHandler(faulthandler);
          faulthandler.startElement(name, attributes, context);
    }        
    /**
     * Checks for the end of the elements being ignored.
     * 
     * @param name The QName of the end element.
     * @param context The deserialization context associated with the envelope parse.
     */
    public void endElement(QName name, com.obnefen.jaxrpc.a.a.d context)
    {
        // The end of Header, or any end seen at depth 0, pops this handler; any other end only
        // lowers the depth. Example: child start (stack 1), child end (stack 0), then the Header
        // end pops.
        if(log.isDebugEnabled())
            log.debug("HeaderHandler.endElement: " + name);
            
        // ignore all header sub elements
        if(headerQName.equals(name)) 
        {
            context.popSOAPHandler();
        }
        else 
        {
            if(stack == 0)
            {
                context.popSOAPHandler();
            }
            else
            {
                stack -= 1;
            }
        }
    }
}
