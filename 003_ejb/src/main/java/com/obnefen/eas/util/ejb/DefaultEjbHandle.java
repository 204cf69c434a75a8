/*
 * Wraps an EJBObject as a serializable Handle. getEJBObject returns the wrapped reference. Java
 * serialization sends that reference only through the HandleDelegate that Util supplies, so the
 * stream holds the delegate's encoding and not default field data.
 */
package com.obnefen.eas.util.ejb;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.rmi.RemoteException;

import javax.ejb.EJBObject;
import javax.ejb.Handle;

public class DefaultEjbHandle implements Handle {

    protected EJBObject ejbObject;

    public DefaultEjbHandle(EJBObject ejbObject) {
        this.ejbObject = ejbObject;
    }

    public EJBObject getEJBObject()
            throws RemoteException {
	     return ejbObject;

    }

    /**
     * ObjectOutputStream calls this instead of writing fields by default; any IO or runtime
     * failure is printed by Util.reportException and rethrown unchanged.
     */
    private void writeObject(ObjectOutputStream ostream)
        throws IOException {
    
        try {
            Util.getHandleDelegate().writeEJBObject(ejbObject, ostream);    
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
     * Restores ejbObject through the same delegate; failures are printed and then rethrown, so
     * deserialization of the handle fails.
     */
    private void readObject(ObjectInputStream istream) 
            throws IOException, ClassNotFoundException {
        
        try {
            ejbObject = 
                Util.getHandleDelegate().readEJBObject(istream);      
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
