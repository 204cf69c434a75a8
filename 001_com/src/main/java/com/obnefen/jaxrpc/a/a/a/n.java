package com.obnefen.jaxrpc.a.a.a;

import com.obnefen.jaxrpc.a.MessageBase;
import com.obnefen.jaxrpc.SoapXsdConstants;

import javax.xml.namespace.QName;

import org.apache.log4j.Category;
import org.xml.sax.Attributes;

/**
 * This class is the factory for the start of the SOAP body.  This is needed 
 * in order to be sure that we don't send the wrong type of handler for
 * the body contents.
 */
public class n extends k 
{
    private final static Category log = Category.getInstance( n.class );
    
    public n(MessageBase msgInfo)
    {
        super(msgInfo);
        
        if(log.isDebugEnabled())
            log.debug("DocumentBodyHandler created");
    }

    public void startElement(
        QName name, Attributes attributes, com.obnefen.jaxrpc.a.a.d context)
    {
        if(log.isDebugEnabled())
            log.debug("BodyHandler.startElement: " + name);

        super.startElement(name, attributes, context);
        
        // Fault is matched on the local part in any letter case. Every other child is treated as a
        // literal part whose element name is also the part name, with no hrefID.
        if(name.getLocalPart().toLowerCase().equals("fault"))
        {
            handleFault(name, attributes, context);
        }
        else // it's a part for a literal body 
        {
            // Copied before the type lookup because handleComplexType reads the part use from the
            // context when it finds the deserializer.
            context.setPartUse(messageInfo.getPartUse());
            
            // for a literal body, the element name represents the part name
            QName type = getPartType(name, attributes, context);
            handleComplexType(null, name, type, attributes,
                context, name);
        }
    }

    public void endElement(QName name, com.obnefen.jaxrpc.a.a.d context)
    {
        if(log.isDebugEnabled())
            log.debug("BodyHandler.endElement: " + name);
            
        super.endElement(name, context);
        
        // Here Fault is matched case-sensitively, unlike in startElement.
        if(SoapXsdConstants.SOAP_BODY.equals(name))
        {
            popSOAPHandler(context);
        }
        else if("Fault".equals(name.getLocalPart()))
        {
            popSOAPHandler(context);
        }
        else
        {
            log.error("Unexpected endElement in body [" + name.toString() +"]");
        }
    }
}
