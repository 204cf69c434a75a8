package com.obnefen.jaxrpc.a.a.a;

import com.obnefen.jaxrpc.a.MessageBase;

import java.rmi.RemoteException;

import javax.xml.namespace.QName;

import org.apache.log4j.Category;
import org.xml.sax.Attributes;

/**
 *  Faults are received in a seperate body handler.  This is to cover the 
 *    case where a fault was received that was not expected - i.e. a SOAP Header 
 *    exception.
 */
public class l extends MessageHandlerBase 
{
    private final static Category log = Category.getInstance( l.class.getName() );
    
    /**
     * state is 0 until a child starts, then HANDLINGFAULTCODE or HANDLINGFAULTSTRING; text is kept
     * only in those two states.
     */
    private int state;
    private String faultcode;
    private String faultstring;
    private Object exception;
    
    private final static int HANDLINGFAULTCODE = 1;
    private final static int HANDLINGFAULTSTRING = 2;
    private final static int UNKNOWNCHILDELEMENT = 4;

    /**
     * 
     * @param name The QName of the fault element.
     * @param msgi The MessageInfo.
     */
    public l(QName name, MessageBase msgi)
    {
        super(name, msgi);
    }

    public l (MessageBase messageInfo,
        Object enclosingObject, String propertyName)
    {
        super(messageInfo, enclosingObject, propertyName);

        log.error("ExceptionHandler(Object, String) should never be called");
        
        state = 0;
        faultcode = null;
        faultstring = null;
        exception = null;
    }

    public l(MessageBase messageInfo, a_2 info, int index)
    {
        super(messageInfo, info, index);

        log.error("ExceptionHandler(Object, int) should never be called");
    }
    
    /**
     * Stores the text of the faultcode or faultstring element
     * currently being handled.
     */
    public void characters(char[] ch, com.obnefen.jaxrpc.a.a.d context)
    {
        // Only the first characters call after a faultcode or faultstring start is kept. The state
        // then moves to UNKNOWNCHILDELEMENT, so later chunks and whitespace are dropped.
        switch(state)
        {
            case HANDLINGFAULTCODE:
                faultcode = new String(ch);
                state = UNKNOWNCHILDELEMENT;
                break;
                
            case HANDLINGFAULTSTRING:
                faultstring = new String(ch);
                state = UNKNOWNCHILDELEMENT;
                break;
                
            default:
                // for ignorable whitespace
                break;
        }
    }
    
    public void startElement(QName name, Attributes attributes, com.obnefen.jaxrpc.a.a.d context)
    {
        if(log.isDebugEnabled())
            log.debug("ExceptionHandler.startElement: " + name);
        
        // Child names are matched on the local part in any letter case, and the namespace is not
        // checked.
        if(name.getLocalPart().toLowerCase().equals("faultcode"))
        {
            state = HANDLINGFAULTCODE;
        }
        else if(name.getLocalPart().toLowerCase().equals("faultstring"))
        {
            state = HANDLINGFAULTSTRING;
        }
        else if(name.getLocalPart().toLowerCase().equals("detail"))
        {
            // push new fault detail handler
            ExceptionPropertiesHandler faulth = 
                new ExceptionPropertiesHandler(getMessageInfo(), this);
                
            // The detail handler gets this handler so it can report the exception through
            // setException.
            context.pushSOAPHandler(faulth);
        }
        else
        {
            log.error("Unknown child element of fault [" +
                name.getLocalPart() + "]");
                
            // error - unknown child element of Fault.  No op.
            state = UNKNOWNCHILDELEMENT;
        }
    }

    /**
     * Looks at the fault string and locates the major faultcode string.
     * Major faultcode will be "Client" if the string is
     *   Client.PotentialClientRecovery.DataEntry.GroupName.DateRangeCheck
     *   
     */
    protected String getFaultCodeMajor(String faultstring)
    {
        // Example: "soap:Client.Auth.Expired" loses "soap:" and yields "Client". With no colon, or
        // a colon at index 0, the whole string is split on dots.
        String faultcodeString = faultstring;
        
        // if have a namespace, strip it off
        int namespaceend = faultstring.indexOf(":");
        if(namespaceend > 0)
            faultcodeString = faultstring.substring(namespaceend + 1);
             
        String[] faultcodes = faultcodeString.split("\\.");

        return faultcodes[0];
    }    
    
    /**
     * End child element:
     * faultcode
     * faultstring
     * detail
     * <xsd:complexType name="Fault" final="extension">
     *   <xsd:sequence>
     *      <xsd:element name="faultcode" type="xsd:QName"/>
     *      <xsd:element name="faultstring" type="xsd:string"/>
     *      <xsd:element name="faultactor" type="xsd:anyURI" minOccurs="0"/>
     *      <xsd:element name="detail" type="tns:detail"  minOccurs="0"/>
     *   </xsd:sequence>    
     */
    public void endElement(QName name, com.obnefen.jaxrpc.a.a.d context)
    {
        if(log.isDebugEnabled()) 
            log.debug("ExceptionHandler.endElement: " + name);
            
        // Only the end of detail sets the operation exception, falling back to a RemoteException
        // carrying faultstring. A value given to setException must be an Exception or the cast
        // fails.
        if(name.getLocalPart().toLowerCase().equals("detail"))
        {
            // exception cannot be null         
            if(exception == null)
            {
                // create a new exception using faultstring
                exception = new RemoteException(faultstring);
            }
            
            messageInfo.setOperationException((Exception) exception);
                
            context.popSOAPHandler();
        }
    }

    public void setException(Object e)
    {
        exception = e;
    }
    
}
