package com.obnefen.jaxrpc.a.a.a;

import com.obnefen.jaxrpc.a.MessageBase;

import javax.xml.namespace.QName;

import org.apache.log4j.Category;
import org.xml.sax.Attributes;

/**
 * This is the factory class for the header handler.  This is used
 * from the EnvelopeHandler
 */
public class o extends p  
{
    
    private final static Category log = Category.getInstance( o.class );
    
    public o(MessageBase messageInfo)
    {
        super(messageInfo);
    }
    
    /**
     * When the children of a header are specified as document style, 
     * use a new fresh body handler to digest the element.
     */
    protected void handleElement(QName name, 
        Attributes attributes, com.obnefen.jaxrpc.a.a.d context)
    {
        // The header child's element name is used as the part name. A part with a Java type is
        // parsed by a fresh n handler that is called directly, not pushed; otherwise the
        // mustUnderstand check may throw.
        if(messageInfo.findPart(name).getJavaType() != null)
        {
            // the part name is really the name of the element that is
            // the header child in this case
            n bodyh = 
                new n(messageInfo);
            bodyh.startElement(name, attributes, context);
        }
        else
        {
            // if the part is NOT understood, and mustUnderstand
            // is set to TRUE must send back fault
            this.handleNotUnderStoodHeader(attributes);
        }
    }
}
