/*
 * Serializable HomeHandle around an EJBHome stub: getEJBHome hands back the stored stub, and
 * serialization writes and reads that stub only through Util's HandleDelegate.
 */
package com.obnefen.eas.util.ejb;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.rmi.RemoteException;

import javax.ejb.EJBHome;
import javax.ejb.HomeHandle;

public class DefaultEjbHomeHandle implements HomeHandle {
    
    /**
     * The custom writeObject and readObject never call the default field methods, so this field
     * travels only through the delegate.
     */
    private EJBHome homeStub;
    
    /**
     * Package-private no-argument constructor; homeStub stays null, so getEJBHome returns null for
     * an instance built this way.
     */
    DefaultEjbHomeHandle() {
    }
    
    public DefaultEjbHomeHandle(EJBHome homeStub) {
        this.homeStub = homeStub;
    }
    
    public EJBHome getEJBHome()
        throws RemoteException {
        return homeStub;
    }
    
    // Serialization
    
    private void writeObject(ObjectOutputStream ostream)
        throws IOException {
        
        try {
            Util.getHandleDelegate().writeEJBHome(homeStub, ostream);    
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
    
    /**
     * Failures are printed by Util.reportException and rethrown, which stops deserialization of
     * the handle.
     */
    private void readObject(ObjectInputStream istream)
        throws IOException, ClassNotFoundException {
        
        try {
            homeStub = 
                Util.getHandleDelegate().readEJBHome(istream);    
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
        
    }
    
}
