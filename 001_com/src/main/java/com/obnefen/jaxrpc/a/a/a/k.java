package com.obnefen.jaxrpc.a.a.a;

import com.obnefen.jaxrpc.a.a.b_2;
import com.obnefen.jaxrpc.a.MessageBase;

import javax.xml.namespace.QName;

import org.apache.log4j.Category;
import org.xml.sax.Attributes;

/**
 * Body handler that only logs element events and passes them on to d; subclasses decide whether a
 * body child is a fault or a part.
 */
class k extends d{
    private final static Category log = Category.getInstance(k.class);
    
    protected k(MessageBase messageInfo)
    {
        super(messageInfo);
    }

    public void startElement(QName name, Attributes attributes, com.obnefen.jaxrpc.a.a.d context)
    {
        if(log.isDebugEnabled())
            log.debug("BodyHandler.startElement: " + name);
        
        super.startElement(name, attributes, context);
    }

    public void endElement(QName name, com.obnefen.jaxrpc.a.a.d context)
    {
        if(log.isDebugEnabled())
            log.debug("BodyHandler.endElement: " + name);
            
        super.endElement(name, context);
    }

    /**
     * Handles the deserialization for a "Fault" element.
     * 
     * @param name The QName of the fault element.
     * @param attributes The attributes for the given element.
     * @param context The current deserialization context.
     */
    protected void handleFault(QName name, Attributes attributes, com.obnefen.jaxrpc.a.a.d context)
    {
        // The fault handler is pushed so that the faultcode, faultstring and detail children go to
        // it rather than to this handler.
        l faulth = 
            new l(name, messageInfo);
        
        context.pushSOAPHandler(faulth);
    }
    
    /**
     * Handles the deserialization for a complex type.
     * 
     * @param hrefID The id of the referenced value, or null.
     * @param elementName The name of the element being deserialized.
     * @param typeName The name of the value type.
     * @param attributes The xml attributes of the element.
     * @param context The deserialization context associated with the element.
     * @param partName The name of the part the value belongs to.
     */    
    protected void handleComplexType(String hrefID, QName elementName, QName typeName, Attributes attributes, com.obnefen.jaxrpc.a.a.d context, QName partName)
    {
        if(log.isDebugEnabled())
            log.debug("handleComplexType - type: " + typeName);

        // get the deserializer
        com.obnefen.jaxrpc.a.a.c deser = null;
        
        // Any failure in the lookup is swallowed and leaves deser null, so none of the instanceof
        // branches below will match.
        try
        {
            deser = 
                context.findDeserializer(typeName, 
                    context.getPartUse());
        }
        catch(Throwable t)
        {
            // deserializer stays null
        }

        if(log.isDebugEnabled())
            log.debug("handleComplexType - type: " + typeName
                + " - deserializer type:" + deser.getClass().getName());
 
        // The branches are tried in this order and the first match wins, so a deserializer that is
        // more than one of these types takes the earliest branch.
        if(deser instanceof com.obnefen.jaxrpc.a.a.g)
        {
            // pass in the entire referenced type
            com.obnefen.jaxrpc.a.a.h newh =
                new com.obnefen.jaxrpc.a.a.h(partName, getMessageInfo(), hrefID);
                
            deser.beginDeserialization(context, newh);
        }
        else if(deser instanceof com.obnefen.jaxrpc.a.a.i)
        {
            m newh =
                new g(partName, getMessageInfo(), hrefID);
                
            deser.beginDeserialization(context, newh);
            
            // Runs after beginDeserialization, so the value handed over is whatever newh holds
            // once deserialization has begun.
            com.obnefen.jaxrpc.a.a.i.handleAttributes(context, 
                attributes, ((g)newh).getWSDLType(), 
                newh.getDeserializedValue(), messageInfo.getPartUse());
        }
        // arrays
        else if(deser instanceof b_2)
        {
            com.obnefen.jaxrpc.a.a.a_2 arrayInfo;
            a_2 newh;
            
          // With part use the array type comes from the part's declared XML type; otherwise it is
          // read from the SOAP encoding arrayType attribute.
          if(messageInfo.getPartUse())
          {
            QName xmlType = messageInfo.findPart(partName).getXmlType();
            arrayInfo = new com.obnefen.jaxrpc.a.a.a_2(xmlType, context);
          }
          else
          {
            // logic for non-part style - where the elements 
            // are anonymous, type is described in attribute
            
            arrayInfo = new com.obnefen.jaxrpc.a.a.a_2(
                attributes.getValue("http://schemas.xmlsoap.org/soap/encoding/", "arrayType"),
                context);
          }
          
          // Tested on the same flag as above, so j always pairs with the part-typed arrayInfo and
          // i with the attribute-typed one.
          if(messageInfo.getPartUse())
          {
            newh = new j(
                partName,
                arrayInfo, 
                getMessageInfo(),
                hrefID);
          }
          else
          {
            newh = new i(
                partName,
                arrayInfo, 
                getMessageInfo(),
                hrefID);
          }
            
          deser.beginDeserialization(context, newh);
          newh.start(typeName, attributes, context);
        }
        else if(deser instanceof com.obnefen.jaxrpc.a.a.f)
        {
            c newh = 
                new c(partName, getMessageInfo(), hrefID);
                
            deser.beginDeserialization(context, newh);
        }
        else
        {
            log.error("Unknow deserializer type [" + deser.getClass().getName() + "]");
        }
    }
    
    /**
     * With part use the element name is looked up as the part name; otherwise the type comes from
     * the attributes. A missing type is only logged, and null is returned to the caller.
     */
    protected QName getPartType(QName name, Attributes attributes, com.obnefen.jaxrpc.a.a.d context)
    {
        QName type = null;
        
        // get type
        if(messageInfo.getPartUse())
        {
            type = messageInfo.findPart(name).getXmlType();
        }
        else
        {
            type = 
                getTypeFromAttributes(attributes, context);
        }
        
        if(type == null)
        {
            log.error("Could not find type for [" + name + "]");
        }
        
        return type;
    }
}
