package com.obnefen.eas.api.container;

import com.obnefen.eas.api.metamodel.JavaCompEntriesHolder;

import javax.naming.Context;
import javax.naming.NamingException;

/**
 * The Application Server Abstraction Layer. Provides a unified way for kernlets to 
 * access low-level features, such as JNDI or JavaCompEnv.
 */
public interface NamingService {
	
    /**
     * Each lookup, bind, rebind and unbind below has a coss twin; implementations must provide
     * both forms.
     */
    public Context getInitialContext(); 
    public Context getCossInitialContext(); 
    
    /**
     * Binds a name to an object.
     */
    public void bind(String nm, Object obj)
	throws NamingException;
    
    /**
     * Coss counterpart of bind; like every method here it reports failure as NamingException.
     */
    public void cossBind(String nm, Object obj)
	throws NamingException;

    /**
     * Binds a name to an object, overwriting any existing binding.
     */
    public void rebind(String nm, Object obj)
	throws NamingException;
    
    public void cossRebind(String nm, Object obj)
	throws NamingException;

    /**
     * Unbinds a name.
     */
    public void unbind(String nm)
	throws NamingException;
    
    public void cossUnbind(String nm)
	throws NamingException;

    /**
     * Returns the object bound to the name.
     */
    public Object lookup(String nm) 
	throws NamingException;
    
    public Object cossLookup(String nm) 
	throws NamingException;

    /**
     * Creates a JavaCompEnv context for a java class.
     */
    public Context createJavaCompEnv(JavaCompEntriesHolder holder)
        throws NamingException;
}
