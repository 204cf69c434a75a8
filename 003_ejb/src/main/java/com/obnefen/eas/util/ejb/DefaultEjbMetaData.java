/*
 * Carries an EJB's metadata, namely the home, remote and key classes and the session flags, and
 * rebuilds a usable home stub after deserialization. The live stub is transient. Only a
 * DefaultEjbHomeHandle made from it is written, and readObject gets the stub back from that handle
 * and narrows it to the home class. writeObject and readObject must keep the same order of fields.
 */
package com.obnefen.eas.util.ejb;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.security.AccessController;
import java.security.PrivilegedAction;

import javax.ejb.EJBHome;
import javax.ejb.EJBMetaData;
import javax.ejb.HomeHandle;
import javax.rmi.PortableRemoteObject;

public class DefaultEjbMetaData implements EJBMetaData, Serializable {
    
    /**
     * Null for session beans; getPrimaryKeyClass relies on this to reject the call.
     */
    private Class keyClass;
    private Class homeClass;
    private Class remoteClass;
    private boolean isSessionBean;
    private boolean isStatelessSessionBean;

    /**
     * The serialized form of the home reference; readObject derives ejbHomeStub from it.
     */
    private HomeHandle homeHandle;

    private transient EJBHome ejbHomeStub;

    DefaultEjbMetaData() {}
    
    public DefaultEjbMetaData(EJBHome ejbHomeStub, Class homeClass, 
                                Class remoteClass, Class keyClass, 
                                boolean isSessionBean,
                                boolean isStatelessSessionBean) {
        
        this.ejbHomeStub = ejbHomeStub;
        // Built from the same stub, so at construction the handle and the stub refer to one home.
        this.homeHandle = new DefaultEjbHomeHandle(ejbHomeStub);
        this.keyClass = keyClass;
        this.homeClass = homeClass;
        this.remoteClass = remoteClass;
        this.isSessionBean = isSessionBean;
        this.isStatelessSessionBean = isStatelessSessionBean;
        
    }
    
    public Class getHomeInterfaceClass() {
        return homeClass;
    }
    
    public Class getRemoteInterfaceClass() {
        return remoteClass;
    }
    
    public EJBHome getEJBHome() {
        return ejbHomeStub;
    }
    
    public Class getPrimaryKeyClass() {
        // A null key class makes this throw instead of returning null. After deserialization that
        // happens for any session bean, because its key class is never read.
        if (keyClass == null) 
            throw new RuntimeException("SessionBeans do not have a primary key");
        return keyClass;
    }

    public boolean isSession() {
        return isSessionBean;
    }


    public boolean isStatelessSession() {
        return isStatelessSessionBean;
    }
    
    //
    // Serialization
    //
    
    private void readObject(ObjectInputStream in) 
        throws IOException, ClassNotFoundException {
        
        try {
            isSessionBean = in.readBoolean();
            isStatelessSessionBean = in.readBoolean();
            remoteClass = (Class)in.readObject();
            homeClass = (Class)in.readObject();
            // Must mirror writeObject: the key class is in the stream only when isSessionBean is
            // false, and reading it otherwise would consume the home handle.
            if (!isSessionBean)
                keyClass = (Class)in.readObject();
            homeHandle = (HomeHandle)in.readObject();
            ejbHomeStub = homeHandle.getEJBHome();
            // narrow converts the stub to homeClass under RMI-IIOP rules and throws
            // ClassCastException if it cannot.
            ejbHomeStub = (EJBHome)PortableRemoteObject.narrow
                (ejbHomeStub, homeClass);
        }
        catch(IOException ex) {
             Util.reportException(ex);
            throw ex;
        }
        catch(ClassNotFoundException ex) {
             Util.reportException(ex);
            throw ex;
        }
        catch(RuntimeException ex) {
             Util.reportException(ex);
            throw ex;
        }
        catch(Error ex) {
             Util.reportException(ex);
            throw ex;
        }
    }

    private ClassLoader getContextClassLoader() {
        // Reads the thread context class loader inside a privileged block
        
        try {
            return (ClassLoader) AccessController.doPrivileged(
                new PrivilegedAction() {
                    public Object run() {
                        return Thread.currentThread().getContextClassLoader();
                    }                        
                });
        } catch(SecurityException e) {
            // doPrivileged not allowed - no class loader available
        }
        return null;
    }

    /**
     * Writes in the order readObject replays: two flags, remote class, home class, an optional key
     * class, then the home handle, whose own writeObject passes the stub to the HandleDelegate.
     */
    private void writeObject
        (ObjectOutputStream out) throws IOException { 
        try { 
            out.writeBoolean(isSessionBean);
            out.writeBoolean(isStatelessSessionBean);
            out.writeObject(remoteClass);
            out.writeObject(homeClass);
            if (!isSessionBean)
                out.writeObject(keyClass);
            out.writeObject(homeHandle);
        } 
        catch(IOException ex) { 
            Util.reportException(ex);
            throw ex; 
        } 
        catch(RuntimeException ex) { 
            Util.reportException(ex);
            throw ex; 
        } 
    } 
    
}// DefaultEjbMetaData
