/*
 * Exposes the server's MBeanServer through a session bean: attribute access, MBean metadata,
 * queries and invoke each forward to one MBeanServer and return its answer unchanged. That
 * reference is taken in setSessionContext by casting the session context to a_2, so the container
 * must call setSessionContext before any business method. invoke also maps errors raised inside
 * the MBean into RemoteException or MBeanException, and getListenerRegistry builds a listener
 * registration from a bean home found in JNDI. The lifecycle callbacks other than
 * setSessionContext do nothing.
 */
package com.obnefen.eas.management.ejb;

import com.obnefen.eas.ejb.a.a_2;
import com.obnefen.eas.util.management.ListenerRegistrationImpl;
import com.obnefen.eas.util.management.ObnefenListenerRegistrationHome;

import java.rmi.RemoteException;
import java.util.Set;

import javax.ejb.SessionBean;
import javax.ejb.SessionContext;
import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.AttributeNotFoundException;
import javax.management.InstanceNotFoundException;
import javax.management.IntrospectionException;
import javax.management.InvalidAttributeValueException;
import javax.management.MBeanException;
import javax.management.MBeanInfo;
import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.management.QueryExp;
import javax.management.ReflectionException;
import javax.management.RuntimeErrorException;
import javax.management.RuntimeMBeanException;
import javax.management.j2ee.ListenerRegistration;
import javax.naming.InitialContext;
import javax.rmi.PortableRemoteObject;

import org.apache.log4j.Category;

/**
 * The EJB used for J2EE Management.
 *
 */
public class ManagementEJB implements SessionBean
{
    // Fields =====================================================================================

    /** The sessionContext for this bean. */
    protected SessionContext sessionContext;

    /** Reference to the MBeanServer of the server. */
    protected MBeanServer mbeanServer;


    private static final Category log = Category.getInstance(ManagementEJB.class);


    // Creation ===================================================================================

    public void ejbCreate()
    {
    }


    // Implementation of the J2EEManagedObject interface ==========================================

    public Object getAttribute(ObjectName name, String attribute) throws MBeanException,
            AttributeNotFoundException, InstanceNotFoundException, ReflectionException, RemoteException
    {
        // Reads the field set in setSessionContext; if that has not run, server is null and the
        // call below throws NullPointerException.
        MBeanServer server = getMBeanServer();
        Object result = server.getAttribute(name, attribute);

        return result;
    }


    public AttributeList getAttributes(ObjectName name, String[] attributes) throws InstanceNotFoundException,
            ReflectionException, RemoteException
    {
        MBeanServer server = getMBeanServer();
        // Attributes that cannot be read are left out of the returned list instead of raising an
        // exception.
        AttributeList result = server.getAttributes(name, attributes);

        return result;
    }


    public String getDefaultDomain() throws RemoteException
    {
        MBeanServer server = getMBeanServer();
        String result = server.getDefaultDomain();

        return result;
    }


    public Integer getMBeanCount() throws RemoteException
    {
        MBeanServer server = getMBeanServer();
        Integer result = server.getMBeanCount();

        return result;
    }


    public MBeanInfo getMBeanInfo(ObjectName name) throws IntrospectionException, InstanceNotFoundException,
            ReflectionException, RemoteException
    {
        MBeanServer server = getMBeanServer();
        MBeanInfo result = server.getMBeanInfo(name);

        return result;
    }


    public Object invoke(ObjectName name, String operationName, Object[] params, String[] signature)
            throws InstanceNotFoundException, MBeanException, ReflectionException, RemoteException
    {
        Object result;
        MBeanServer server = getMBeanServer();

        if (log.isDebugEnabled())
        {
            log.debug("MEJB.invoke(): ObjectName=" + name + ", operationName=" + operationName);
        }

        try
        {
            result = server.invoke(name, operationName, params, signature);
        }
        catch (RuntimeErrorException e)
        {
            // The target Error's stack trace goes to standard error; the client only gets its text
            // inside the RemoteException.
            e.getTargetError().printStackTrace();
            throw new RemoteException("Error: " + e.getTargetError());
        }
        catch (RuntimeMBeanException e)
        {
            // Exceptions thrown by the MBean's operation arrive wrapped in RuntimeMBeanException;
            // they are rewrapped as MBeanException, a declared checked type that holds the
            // original.
            MBeanException ex = new MBeanException(e.getTargetException());

            try
            {
                // If a cause is already set, initCause throws IllegalStateException; that is
                // ignored and the MBeanException is thrown either way.
                ex.initCause(e.getTargetException());
            }
            catch (java.lang.IllegalStateException ignored)
            {
            }
            throw ex;
        }

        // Other JMX exceptions from invoke, such as InstanceNotFoundException or
        // ReflectionException, pass straight through because the method declares them.
        return result;
    }


    public boolean isRegistered(ObjectName name) throws RemoteException
    {
        MBeanServer server = getMBeanServer();
        boolean result = server.isRegistered(name);

        return result;
    }


    public Set queryNames(ObjectName name, QueryExp query) throws RemoteException
    {
        MBeanServer server = getMBeanServer();
        // A null name and a null query select every registered MBean; the set holds ObjectName
        // entries.
        Set result = server.queryNames(name, query);

        return result;
    }


    public void setAttribute(ObjectName name, Attribute attribute) throws InstanceNotFoundException,
            AttributeNotFoundException, InvalidAttributeValueException, MBeanException, ReflectionException,
            RemoteException
    {
        MBeanServer server = getMBeanServer();

        server.setAttribute(name, attribute);
    }


    public AttributeList setAttributes(ObjectName name, AttributeList attributes) throws InstanceNotFoundException,
            ReflectionException, RemoteException
    {
        MBeanServer server = getMBeanServer();
        AttributeList result = server.setAttributes(name, attributes);

        return result;
    }


    public ListenerRegistration getListenerRegistry() throws RemoteException
    {
        try
        {
            InitialContext ictx = new InitialContext();
            // The name is resolved in the bean's own environment context, so the deployment must
            // map the ejb/ObnefenListenerRegistration reference.
            Object lrRef = ictx.lookup("java:comp/env/ejb/ObnefenListenerRegistration");
            // narrow is used because a remote home obtained over RMI-IIOP cannot always be cast
            // directly.
            ObnefenListenerRegistrationHome homeif = (ObnefenListenerRegistrationHome) PortableRemoteObject.narrow(
                    lrRef, ObnefenListenerRegistrationHome.class);

            // Only the home handle, which is Serializable, is handed to the registration object.
            return new ListenerRegistrationImpl(homeif.getHomeHandle());
        }
        catch (Exception e)
        {
            // Any failure, including a naming or cast error, becomes a RemoteException carrying
            // only the original's class name and message; the original is not attached as cause.
            throw new RemoteException("Failed to create ListerRegistration: " + "<exception-type="
                    + e.getClass().getName() + ", exception-msg=" + e.getMessage() + '>');
        }
    }


    // Implementation of the SessionBean interface ================================================

    public void setSessionContext(SessionContext sessionContext)
    {
        this.sessionContext = sessionContext;

        a_2 j2eectx = (a_2) sessionContext;
        // This is the only place mbeanServer is assigned, so every forwarding method depends on
        // it; a context of another class fails the cast with ClassCastException.
        mbeanServer = j2eectx.getJ2EEManagementService().getMBeanServer();
    }


    public void ejbActivate()
    {
    }


    public void ejbPassivate()
    {
    }


    public void ejbRemove()
    {
    }


    /**
     * Returns the {@link MBeanServer} of the server.
     * 
     * @return the {@link MBeanServer} of the server.
     */
    MBeanServer getMBeanServer()
    {
        // Returns null until setSessionContext has run.
        return mbeanServer;
    }


}
