package com.obnefen.eas.web.container;

import com.obnefen.eas.api.comm.bFactory;
import com.obnefen.eas.api.metamodel.EjbJar;
import com.obnefen.eas.api.metamodel.EjbMOPStatelessSessionComponent;
import com.obnefen.eas.api.metamodel.EjbSessionComponent;
import com.obnefen.eas.api.metamodel.EjbWebserviceWebApplication;
import com.obnefen.eas.api.metamodel.WebService;
import com.obnefen.util.dir.DirHandle;
import com.obnefen.util.dir.Volume;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import javax.naming.Context;

import org.apache.log4j.Category;

/**
 * Web application whose web services are backed by EJB jars. The jars are cached by web service
 * name, and classes load through the invocation factory's class loader.
 */
public class EjbWebApplication extends EasWebApplication implements EjbWebserviceWebApplication
{
    //**************************************************
    // Static Fields
    //**************************************************
    static final Category log = Category.getInstance(EjbWebApplication.class.getName());

    //**************************************************
    // Instance Fields
    //**************************************************
    protected bFactory invocationFactory;

    // cache of (webServiceName, ejbJar) items
    protected Map ejbJarMap = new HashMap();

    //**************************************************
    // Interface Methods
    //**************************************************

    /**
     * Add <CODE>ejbJar</CODE> to local cache, with <CODE>webServiceName</CODE> as key. 
     */
    public void addWebServiceEjbJar(String webServiceName, EjbJar ejbJar)
    {
        // Adding a second jar under the same name replaces the first.
        ejbJarMap.put(webServiceName, ejbJar);
    }

    /**
     * Find the <CODE>WebService</CODE> object with name <CODE>webServiceName</CODE>.
     * 
     * <P>
     * Iterate through the <CODE>EjbJar</CODE> objects cached locally, by calling
     * <CODE>findWebService(webServiceName)</CODE> on each until the <CODE>WebService</CODE> 
     * is found.
     * 
     * @param webServiceName The name of the web service
     * @return The <CODE>WebService</CODE> with this name or <CODE>null</CODE>
     */
    public WebService findWebService(String webServiceName)
    {
        // HashMap iteration order is unspecified. When several cached jars define the same service
        // name, which one wins is not fixed.
        Iterator iterator = ejbJarMap.values().iterator();
        while (iterator.hasNext()) 
        {
            EjbJar ejbJar = (EjbJar)iterator.next();
            WebService webService = ejbJar.findWebService(webServiceName);
            if (webService!=null)
                return webService;
            }
        
        return null;
        }
    
	/**
	 * Find the EjbMOPStatelessSessionComponent with the name <code>ejbName</code>. 
	 * 
	 * <P>Iterates through the <CODE>EjbJar</CODE> objects cached locally (by
     * <CODE>addWebServiceEjbJar()</CODE>), and find ejb sessions in each. 
     * If the ejb <CODE>ejbName</CODE> is found this is returned.  
     * 
	 * @param ejbName The name of the EjbMOPStatelessSessionComponent to find
	 * @return The EjbMOPStatelessSessionComponent model object or null.
	 */
    public EjbMOPStatelessSessionComponent findEJB(String ejbName)
    {
        // A session component with a matching name that is not an EjbMOPStatelessSessionComponent
        // is skipped, and the search continues. A null ejbName throws once any component is
        // compared.
        Iterator iterator = ejbJarMap.values().iterator();
        while (iterator.hasNext()) 
        {
            EjbJar ejbJar = (EjbJar)iterator.next();
            EjbSessionComponent[] sessions = ejbJar.getEjbSessionComponents();
            for (int x= 0; x<sessions.length; x++) 
            {
                EjbSessionComponent session = sessions[x];
                // we only support model-oriented stateless session ejbs (not the custom)	
                if (ejbName.equals(session.getName()) && session instanceof EjbMOPStatelessSessionComponent)
                    return (EjbMOPStatelessSessionComponent)session;
            }
        }

        // ejb not found
        return null;
    }

    /**
     * Get the invocation factory which knows how to invoke methods on remote objects.
     */
    public bFactory getInvocationFactory()
    {
        return invocationFactory;
    }

    /**
     * Set the invocation factory which knows how to invoke methods on remote objects.
     */
    public void setInvocationFactory(bFactory fac)
    {
        invocationFactory = fac;
    }

    /**
	 * Returns the classloader of the invocation factory.
	 * 
	 * @return The classloader of the invocation factory or null if none is set
	 */
    public ClassLoader getEJBContainerClassLoader()
    {
        // Stays null until setInvocationFactory is called, and getClassLoader then returns null
        // too.
        if (invocationFactory != null)
            return invocationFactory.getClassLoader();
        else
            return null;
    }

    /**
     * Get the classloader to be used to load classes defined in the webservice.  
     */
    public ClassLoader getClassLoader()
    {
        return getEJBContainerClassLoader();
    }

    /**
     * Use this method to retreive the java:comp context for the service.
     * 
     * <P>Will call findEJB to find the ejb specified by ejbName and then
     * return the java: context for this ejb. If the ejb is not found
     * this will log an error and return null. 
     * 
     * @param ejbName The name of the ejb who's comp context is wanted
     * @return The javax.naming.context object for ejbName or <code>null</code> if ejbName is not found.
     */
    public Context getJavaCompContext(String ejbName)
    {
        EjbMOPStatelessSessionComponent ejb = findEJB(ejbName);
        if (ejb != null)
        {
            return ejb.getJavaCompContext();
        }
        else
        {
            log.error("Cannot find session bean called: " + ejbName + " - the web service for this bean may not have the correct java context");
            return null;
        }
    }

    /**
     * Returns the root dir handle of the ejb jar cached under <code>ejbName</code>.
     * 
     * @param ejbName The key the ejb jar is cached under
     * @return The root dir handle or <code>null</code> if ejbName is not found.
     */
    public DirHandle getRootDir(String ejbName)
    {
        // The map is keyed by the web service name given to addWebServiceEjbJar, whatever this
        // parameter is called.
        if (ejbJarMap.containsKey(ejbName))
        {
            return ((EjbJar) ejbJarMap.get(ejbName)).getRootDir();
        }
        else
        {
            return null;
        }
    }

    /**
     * Returns the application root dir handle of the ejb jar cached under <code>ejbName</code>.
     * 
     * @param ejbName The key the ejb jar is cached under
     * @return The application root dir handle or <code>null</code> if ejbName is not found.
     * @see #getApplicationRootDir()
     */
    public DirHandle getApplicationRootDir(String ejbName)
    {
        if (ejbJarMap.containsKey(ejbName))
        {
            return ((EjbJar) ejbJarMap.get(ejbName)).getApplicationRootDir();
        }
        else
        {
            return null;
        }
    }

    /**
     * Returns the root dir handle of a volume opened on the directory given by
     * the java.io.tmpdir system property.
     * 
     * @return The root dir handle or <code>null</code> if there was a problem opening the volume.
     * @see #getApplicationRootDir(String)
     */
    public DirHandle getApplicationRootDir()
    {
        // Opens a new volume on every call. Only an IOException is turned into null; other
        // exceptions propagate.
        try
        {
            File f = new File(System.getProperty("java.io.tmpdir"));
            return Volume.openVolume(f, new Properties()).getRootDir();
        }
        catch (IOException iox)
        {
            return null;
        }
    }

    /**
     * Please see docs for implementation.
     */
    public DirHandle getRootDir()
    {
        // This is the temp-directory volume, not the root of any cached jar.
        return getApplicationRootDir();
    }
}
