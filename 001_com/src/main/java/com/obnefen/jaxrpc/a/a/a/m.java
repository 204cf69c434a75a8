package com.obnefen.jaxrpc.a.a.a;

import com.obnefen.jaxrpc.a.MessageBase;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javax.xml.namespace.QName;

import org.apache.log4j.Category;

/**
 * This class handles the deserialization of a single SOAP value.
 * When the value is finished, it is placed into its proper spot:
 * a property of the enclosing object, a message part, or an index
 * of the enclosing array.
 *       
 * In the case of a hrefID being found, the value is registered 
 * with the context under that id when it is built.
 */
public abstract class m extends d
{
    private final static Category log = Category.getInstance( m.class );
    
    // informational fields
    private Object deserializedValue = null;
    
    // info passed in from parent
    private a_2 enclosingArrayHandler;
    /**
     * -1 means this value is not an array item.
     */
    private int index;
    private QName partName = null;
    
    private Object enclosingObject = null;
    private String propertyName = null;
    
    private String hrefID;
    
    protected m (QName partName,
        MessageBase messageInfo, String id)
    {
        super(messageInfo);
        
        this.partName = partName;
        
        this.enclosingObject = null;
        this.propertyName = null;
        this.enclosingArrayHandler = null;
        this.index = -1;
        
        // Only this constructor sets hrefID; the others leave it null, so their values are not
        // registered by id unless setHrefID is called.
        this.hrefID = id;
    }
    
    protected m(MessageBase messageInfo,
        Object enclosingObject, String propertyName)
    {
        super(messageInfo);

        this.enclosingObject = enclosingObject;
        this.propertyName = propertyName;
        this.enclosingArrayHandler = null;
        this.index = -1;
    }

    /**
     * Array items keep partName and enclosingObject null, so objectFinished places them by index.
     */
    protected m (MessageBase messageInfo, a_2 ainfo, int index)
    {
        super(messageInfo);

        this.enclosingArrayHandler = ainfo;
        this.index = index;
    }

    public Object getDeserializedValue() 
    {
        return deserializedValue;
    }
    
    public void setDeserializedValue(Object obj)
    {
        deserializedValue = obj;
    }
    
    /**
     * Returns the enclosing object
     */
    public Object getEnclosingObject() 
    {
        return enclosingObject; 
    }


    /**
     * An object is being unwound.  Place this object into its
     * proper place in a parent structure.
     */
    protected void objectFinished() 
    {
        // An enclosing object wins over a part name, and a part name wins over an array. When none
        // of them is set, the value is not placed anywhere.
        if(getEnclosingObject() != null) 
        {
            handleValueInEnclosingObject(); 
        }
        else if(partName != null)
        {
            handleValueInPart();
        }
        else if(enclosingArrayHandler != null) 
        {
            handleValueInEnclosingArray();
        }
    }
    
    /**
     * Returns the property name that this value is for
     */
    public String getPropertyName()
    {
        return propertyName;
    }

    public void setEnclosingObject(Object obj)
    {
        enclosingObject = obj;
    }
    
    public void setPropertyName(String newname)
    {
        propertyName = newname;
    }
    
    public void endElement(QName name, com.obnefen.jaxrpc.a.a.d context)
    {
        if(log.isDebugEnabled())
            log.debug("ValueHandler.endElement: " + name);

        // The value is placed into its parent first, then registered under hrefID, and only then
        // does the handler pop itself.
        objectFinished();
        
        // place the object into the context if a hrefID was defined
        if(hrefID != null)
        {
            context.idResolved(hrefID, 
                getDeserializedValue());
        }

        // pop this handler
        popSOAPHandler(context);
    }
    
    /**
     * Returns the name of the part that this deserializer 
     * is associated, null if not part based.
     */
    public QName getPartName()
    {
        return partName;
    }
    
    public void setPartName(QName newname)
    {
        partName = newname;
    }
    
    /**
     * Assigns the value to index position in the enclosingArray
     */
    private void handleValueInEnclosingArray()
    {
        try 
        {
            // A null array, a value that does not fit the component type, or an index past the end
            // is logged, and the array slot is left unchanged.
            Array.set(
                getEnclosingArrayHandler().getDeserializedValue(), 
                    getIndex(), getDeserializedValue());
        }
        catch(NullPointerException npe)
        {
            log.error("Could not set array item (deserialized value is null)");
        }
        catch(IllegalArgumentException iae)
        {
            log.error("Could not set array item (illegal argument)");
        }
        catch(ArrayIndexOutOfBoundsException aioob)
        {
            log.error("Could not set array item (index out of bounds [" +
                getIndex() + " ]");
        }
    }
    
    
    /**
     * Assigns the value to the enclosing part
     */
    private void handleValueInPart()

    {
        if(log.isDebugEnabled())
            log.debug("partName: " + partName + " - " + 
                getDeserializedValue());
        
        com.obnefen.jaxrpc.a.WritablePart part = (com.obnefen.jaxrpc.a.WritablePart) messageInfo.findPart(partName);
        
        // When no part has this name, the return part of a g message info is used instead.
        if(part == null && messageInfo instanceof com.obnefen.jaxrpc.a.ResponseMessage)
        {
          // check for return parts
          part = ((com.obnefen.jaxrpc.a.ResponseMessage) messageInfo).getReturnPart();
        }
        
        // A null result is stored as the shared a_2 instance, never as null.
        if(getDeserializedValue() != null)
        {
          part.setValue(getDeserializedValue());
        }
        else
        {
          // If the result is null we represent the null as a null part
          part.setValue(com.obnefen.jaxrpc.Singleton.getInstance());
        }
    }
    
    private void handleValueInEnclosingObject()
    {
        // assign returned value to passed in object
        Class enclosingClass = getEnclosingObject().getClass();
        
        
        BeanInfo beaninfo = null;
        try
        {
            beaninfo = Introspector.getBeanInfo(enclosingClass);
        }
        catch (IntrospectionException e)
        {
            e.printStackTrace();
        }
            
        // find the property with the given name and call its write method
        PropertyDescriptor[] pds = beaninfo.getPropertyDescriptors();
        PropertyDescriptor pd = null;
        
        // The first property whose name equals propertyName gets the value through its write
        // method. Errors from the call are printed and not rethrown, and if no property matches,
        // the value is dropped.
        for(int counter = 0; counter < pds.length; counter++)
        {
            pd = pds[counter];
            
            if(propertyName.equals(pd.getName()))
            {
                Method meth = pd.getWriteMethod();
                
                Object[] args = new Object[1];
                
                args[0] = getDeserializedValue();
                
                try
                {
                    meth.invoke(
                        getEnclosingObject(), args);
                }
                catch (IllegalArgumentException e)
                {
                    e.printStackTrace();
                }
                catch (IllegalAccessException e)
                {
                    e.printStackTrace();
                }
                catch (InvocationTargetException e)
                {
                    e.printStackTrace();
                }
                
                break;
            }
        }
    }

    public void setIndex(int i)
    {
        index = i;
    }
    
    public a_2 getEnclosingArrayHandler()
    {
        return enclosingArrayHandler;
    }

    public int getIndex()
    {
        return index;
    }

    public void setEnclosingArrayHandler(a_2 info)
    {
        enclosingArrayHandler = info;
    }

    public String getHrefID()
    {
        return hrefID;
    }

    public void setHrefID(String string)
    {
        hrefID = string;
    }

}
