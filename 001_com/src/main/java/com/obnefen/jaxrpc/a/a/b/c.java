package com.obnefen.jaxrpc.a.a.b;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.apache.log4j.Category;

/**
 * Fills a property of a bean once the value it references through href has been read.
 */
public class c
    extends e
{
    private static final Category log = Category.getInstance(c.class);

    protected String propertyName;
    protected Object enclosingObject;

    public c(String propertyName, Object enclosingObject)
    {
        this.propertyName = propertyName;
        this.enclosingObject = enclosingObject;
    }

    /**
     * The value goes through the write method of the property; a property that cannot be found or
     * written is logged and the value dropped.
     */
    public void idResolved(Object value)
    {
        try
        {
            BeanInfo beanInfo = Introspector.getBeanInfo(enclosingObject.getClass());
            PropertyDescriptor[] pds = beanInfo.getPropertyDescriptors();
            for (int i = 0; i < pds.length; i++)
            {
                if (propertyName.equals(pds[i].getName()) && pds[i].getWriteMethod() != null)
                {
                    Method meth = pds[i].getWriteMethod();
                    value = checkMimeValue(pds[i].getPropertyType(), value);
                    meth.invoke(enclosingObject, new Object[] { value });
                    return;
                }
            }
            log.error("No writable property " + propertyName + " in " + enclosingObject.getClass().getName());
        }
        catch (IntrospectionException e)
        {
            log.error("Could not introspect " + enclosingObject.getClass().getName(), e);
        }
        catch (IllegalAccessException e)
        {
            log.error("Could not set property " + propertyName, e);
        }
        catch (InvocationTargetException e)
        {
            log.error("Could not set property " + propertyName, e.getTargetException());
        }
    }
}
