/*
 * Adapts the Management interface so that each of its methods runs on a remote management bean
 * under a logged-in subject. Each public method wraps its one bean call in an anonymous Call and
 * hands it to run. On the first use, run logs in and creates the bean inside doAs, keeping both in
 * fields, and then runs the call through doAs as well. Because the value of doAs is not used, each
 * Call leaves its result in its own field for run to return. Failures are unwrapped from
 * PrivilegedActionException; the checked exceptions a method declares pass through unchanged, and
 * the rest go through remote.
 */
package com.obnefen.eas.management.ejb;

import com.obnefen.eas.security.SecurityContext;

import java.rmi.RemoteException;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.Set;

import javax.ejb.EJBHome;
import javax.ejb.EJBObject;
import javax.ejb.Handle;
import javax.ejb.RemoveException;
import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.AttributeNotFoundException;
import javax.management.InstanceNotFoundException;
import javax.management.IntrospectionException;
import javax.management.InvalidAttributeValueException;
import javax.management.MBeanException;
import javax.management.MBeanInfo;
import javax.management.ObjectName;
import javax.management.QueryExp;
import javax.management.ReflectionException;
import javax.management.j2ee.ListenerRegistration;
import javax.management.j2ee.Management;
import javax.management.j2ee.ManagementHome;
import javax.naming.InitialContext;
import javax.rmi.PortableRemoteObject;
import javax.security.auth.Subject;

/**
 * The management EJB as a client with a login of its own reaches it: on first
 * use the user logs in to the given realm and the bean is looked up under
 * <code>obnefen.mejb</code> (default <code>ejb/mgmt/MEJB</code>); every
 * call then runs as that user.
 */
public class b implements Management
{
    /**
     * Credentials are kept for the lifetime of the object, because run logs in again whenever no
     * bean has been created yet.
     */
    protected String username;
    protected String realm;
    protected String password;

    /**
     * Set by run on each login and used by doAs for every call; null until the first call.
     */
    protected Subject subject;
    /**
     * The bean proxy; null means run must log in and create it first, and it stays null if either
     * step throws, so the next call tries again.
     */
    protected Management management;

    /**
     * Only stores the credentials; no login or lookup happens until the first method call.
     */
    public b(String username, String realm, String password)
    {
        this.username = username;
        this.realm = realm;
        this.password = password;
    }

    /** One call to the bean, run as the logged in user. */
    abstract class Call implements PrivilegedExceptionAction
    {
        /**
         * Filled by run so that the value survives doAs, whose return value is not used.
         */
        Object result;

        /**
         * Each public method implements this as a single call on the bean it is given; the create
         * call in run returns the new bean instead.
         */
        abstract Object call(Management m) throws Exception;

        /**
         * Passes the outer management field, which is still null while the create call runs; that
         * call ignores its argument.
         */
        public Object run() throws Exception
        {
            result = call(management);
            return null;
        }
    }

    /**
     * Synchronized so that two first calls cannot both log in and create a bean, and so that calls
     * on one instance run one at a time.
     */
    protected synchronized Object run(Call call) throws Exception
    {
        if (management == null) {
            // The new subject replaces any subject left from an earlier attempt that failed before
            // the bean was made.
            subject = SecurityContext.login(username, realm, password, false);
            Call create = new Call() {
                Object call(Management m) throws Exception {
                    // The lookup runs inside doAs, so it is made as the logged-in user; the system
                    // property overrides the default JNDI name.
                    Object obj = new InitialContext().lookup(System.getProperty("obnefen.mejb", "ejb/mgmt/MEJB"));
                    // PortableRemoteObject.narrow is used because a plain cast can fail on an
                    // RMI-IIOP reference.
                    return ((ManagementHome) PortableRemoteObject.narrow(obj, ManagementHome.class)).create();
                }
            };
            doAs(create);
            // Read from the Call's field, since doAs hands no value back.
            management = (Management) create.result;
        }
        doAs(call);
        return call.result;
    }

    /**
     * Runs the call under subject and rethrows the exception the action threw. Callers therefore
     * see, for example, an InstanceNotFoundException rather than a PrivilegedActionException
     * wrapped around it.
     */
    private void doAs(Call call) throws Exception
    {
        try {
            SecurityContext.doAs(subject, call);
        }
        catch (PrivilegedActionException e) {
            throw e.getException();
        }
    }

    /** Failures the caller's method does not declare reach it as RemoteException. */
    private static RemoteException remote(Exception e)
    {
        // Unchecked exceptions are thrown from here, so the caller's throw remote(e) is never
        // reached for them.
        if (e instanceof RuntimeException) {
            throw (RuntimeException) e;
        }
        // Already of the declared type, so it is returned as is rather than wrapped a second time.
        if (e instanceof RemoteException) {
            return (RemoteException) e;
        }
        // Any other checked exception, such as a naming failure during the lookup, is wrapped with
        // its message and kept as the cause.
        return new RemoteException(e.getMessage(), e);
    }

    /**
     * The single catch-all is enough here because RemoteException is the only checked exception
     * this method declares.
     */
    public Set queryNames(final ObjectName name, final QueryExp query) throws RemoteException
    {
        try {
            return (Set) run(new Call() {
                Object call(Management m) throws Exception { return m.queryNames(name, query); }
            });
        }
        catch (Exception e) { throw remote(e); }
    }

    public boolean isRegistered(final ObjectName name) throws RemoteException
    {
        try {
            return ((Boolean) run(new Call() {
                // The boolean is boxed because Call returns Object, and it is unboxed again after
                // run returns.
                Object call(Management m) throws Exception { return Boolean.valueOf(m.isRegistered(name)); }
            })).booleanValue();
        }
        catch (Exception e) { throw remote(e); }
    }

    public Integer getMBeanCount() throws RemoteException
    {
        try {
            return (Integer) run(new Call() {
                Object call(Management m) throws Exception { return m.getMBeanCount(); }
            });
        }
        catch (Exception e) { throw remote(e); }
    }

    public MBeanInfo getMBeanInfo(final ObjectName name)
        throws IntrospectionException, InstanceNotFoundException, ReflectionException, RemoteException
    {
        // The checked exceptions this method declares are caught first and rethrown as they are;
        // without these clauses the catch-all would turn them into RemoteException.
        try {
            return (MBeanInfo) run(new Call() {
                Object call(Management m) throws Exception { return m.getMBeanInfo(name); }
            });
        }
        catch (IntrospectionException e) { throw e; }
        catch (InstanceNotFoundException e) { throw e; }
        catch (ReflectionException e) { throw e; }
        catch (Exception e) { throw remote(e); }
    }

    public Object getAttribute(final ObjectName name, final String attribute)
        throws MBeanException, AttributeNotFoundException, InstanceNotFoundException, ReflectionException, RemoteException
    {
        // The same pattern applies: the four declared checked exceptions pass through unchanged,
        // and only other exceptions go through remote.
        try {
            return run(new Call() {
                Object call(Management m) throws Exception { return m.getAttribute(name, attribute); }
            });
        }
        catch (MBeanException e) { throw e; }
        catch (AttributeNotFoundException e) { throw e; }
        catch (InstanceNotFoundException e) { throw e; }
        catch (ReflectionException e) { throw e; }
        catch (Exception e) { throw remote(e); }
    }

    public AttributeList getAttributes(final ObjectName name, final String[] attributes)
        throws InstanceNotFoundException, ReflectionException, RemoteException
    {
        try {
            return (AttributeList) run(new Call() {
                Object call(Management m) throws Exception { return m.getAttributes(name, attributes); }
            });
        }
        catch (InstanceNotFoundException e) { throw e; }
        catch (ReflectionException e) { throw e; }
        catch (Exception e) { throw remote(e); }
    }

    public void setAttribute(final ObjectName name, final Attribute attribute)
        throws InstanceNotFoundException, AttributeNotFoundException, InvalidAttributeValueException, MBeanException,
               ReflectionException, RemoteException
    {
        try {
            // The setter yields no value, so the Call returns null and the result of run is
            // ignored.
            run(new Call() {
                Object call(Management m) throws Exception { m.setAttribute(name, attribute); return null; }
            });
        }
        catch (InstanceNotFoundException e) { throw e; }
        catch (AttributeNotFoundException e) { throw e; }
        catch (InvalidAttributeValueException e) { throw e; }
        catch (MBeanException e) { throw e; }
        catch (ReflectionException e) { throw e; }
        catch (Exception e) { throw remote(e); }
    }

    public AttributeList setAttributes(final ObjectName name, final AttributeList attributes)
        throws InstanceNotFoundException, ReflectionException, RemoteException
    {
        try {
            return (AttributeList) run(new Call() {
                Object call(Management m) throws Exception { return m.setAttributes(name, attributes); }
            });
        }
        catch (InstanceNotFoundException e) { throw e; }
        catch (ReflectionException e) { throw e; }
        catch (Exception e) { throw remote(e); }
    }

    public Object invoke(final ObjectName name, final String operationName, final Object[] params, final String[] signature)
        throws InstanceNotFoundException, MBeanException, ReflectionException, RemoteException
    {
        try {
            return run(new Call() {
                Object call(Management m) throws Exception { return m.invoke(name, operationName, params, signature); }
            });
        }
        catch (InstanceNotFoundException e) { throw e; }
        catch (MBeanException e) { throw e; }
        catch (ReflectionException e) { throw e; }
        catch (Exception e) { throw remote(e); }
    }

    public String getDefaultDomain() throws RemoteException
    {
        try {
            return (String) run(new Call() {
                Object call(Management m) throws Exception { return m.getDefaultDomain(); }
            });
        }
        catch (Exception e) { throw remote(e); }
    }

    public ListenerRegistration getListenerRegistry() throws RemoteException
    {
        try {
            return (ListenerRegistration) run(new Call() {
                Object call(Management m) throws Exception { return m.getListenerRegistry(); }
            });
        }
        catch (Exception e) { throw remote(e); }
    }

    public EJBHome getEJBHome() throws RemoteException
    {
        try {
            return (EJBHome) run(new Call() {
                Object call(Management m) throws Exception { return m.getEJBHome(); }
            });
        }
        catch (Exception e) { throw remote(e); }
    }

    public Object getPrimaryKey() throws RemoteException
    {
        try {
            return run(new Call() {
                Object call(Management m) throws Exception { return m.getPrimaryKey(); }
            });
        }
        catch (Exception e) { throw remote(e); }
    }

    public void remove() throws RemoteException, RemoveException
    {
        try {
            // RemoveException is declared, so it passes through unwrapped.
            run(new Call() {
                Object call(Management m) throws Exception { m.remove(); return null; }
            });
        }
        catch (RemoveException e) { throw e; }
        catch (Exception e) { throw remote(e); }
    }

    public Handle getHandle() throws RemoteException
    {
        try {
            return (Handle) run(new Call() {
                Object call(Management m) throws Exception { return m.getHandle(); }
            });
        }
        catch (Exception e) { throw remote(e); }
    }

    public boolean isIdentical(final EJBObject obj) throws RemoteException
    {
        try {
            return ((Boolean) run(new Call() {
                // The bean itself compares against obj; this wrapper does not take part in the
                // comparison.
                Object call(Management m) throws Exception { return Boolean.valueOf(m.isIdentical(obj)); }
            })).booleanValue();
        }
        catch (Exception e) { throw remote(e); }
    }
}
