/*
 * Supplies the HandleDelegate used when handles and metadata are serialized, preferring an
 * ORB-backed instance from setStaticInstance and otherwise looking one up in JNDI.
 */
package com.obnefen.eas.util.ejb;

import javax.ejb.EJBException;
import javax.ejb.spi.HandleDelegate;
import javax.naming.InitialContext;
import javax.naming.NamingException;

import org.omg.CORBA.ORB;

public class Util {
    
    static HandleDelegate staticInstance;
    
    public static void setStaticInstance(ORB orb) {
        staticInstance = new HandleDelegateImpl(orb);
    }
    
    static HandleDelegate getHandleDelegate()
        throws EJBException {
        
        // Once it is set, the static instance takes priority, so no naming context is needed.
        if (staticInstance != null) {
            return staticInstance;
        }
        
        try {
            InitialContext ctx = new InitialContext();
            return (HandleDelegate) ctx.lookup("java:comp/HandleDelegate");
        }catch(NamingException namingexception){
            // EJBException is unchecked, so the serialization methods catch it as a
            // RuntimeException, print it and rethrow it.
            throw new EJBException("Unable to lookup HandleDelegate", namingexception);
        }
        
    }
    
    static void reportException(Throwable ex) {
        ex.printStackTrace();
    }
    
}

// End of Util.java
