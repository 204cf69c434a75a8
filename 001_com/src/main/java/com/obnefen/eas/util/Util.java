package com.obnefen.eas.util;

import com.obnefen.kernlet.Kernlet;

import java.beans.beancontext.BeanContextServiceRevokedEvent;
import java.beans.beancontext.BeanContextServiceRevokedListener;
import java.beans.beancontext.BeanContextServices;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;

import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.naming.Context;
import javax.naming.Name;
import javax.naming.NameNotFoundException;
import javax.naming.NamingException;

import org.apache.log4j.Category;

public class Util
{
    private static final Category log;
    private static String apiClasspath;
    
    public static final String FILE_OBNEFEN_EAS_INSTALL_DIR = "obnefen.install.dir";       // OBNEFEN_HOME Directory
    public static final String FILE_OBNEFEN_EAS_DOMAIN_DIR = "obnefen.domain.dir";        // Domain directory
    public static final String FILE_OBNEFEN_EAS_CLIENT_DIR = "obnefen.client.dir";        // Client Directory
    public static final String FILE_OBNEFEN_EAS_KEY_FILE = "OBNEFEN_EAS_KEY_FILE";
    public static final String FILE_SERVER_INSTANCE_INIT_FILE = "SERVER_INSTANCE_INIT_FILE";
    public static final String FILE_SERVER_INSTANCE_PREINIT_FILE = "SERVER_INSTANCE_PREINIT_FILE";
    public static final String FILE_APPLICATION_1_2_DTD = "APPLICATION_1_2_DTD";
    public static final String FILE_EJB_JAR_2_0_DTD = "EJB_JAR_2_0_DTD";
    public static final String FILE_EJB_JAR_1_1_DTD = "EJB_JAR_1_1_DTD";
    public static final String FILE_WEB_APP_2_2_DTD = "WEB_APP_2_2_DTD";
    public static final String FILE_WEB_APP_2_3_DTD = "WEB_APP_2_3_DTD";
    public static final String FILE_OBNEFEN_EJB_JAR_1_0_DTD = "OBNEFEN_EJB_JAR_1_0_DTD";
    public static final String FILE_OBNEFEN_JDBCPOOL_1_0_DTD = "OBNEFEN_JDBCPOOL_1_0_DTD";
    public static final String FILE_OBNEFEN_JMSCONFIG_1_0_DTD = "OBNEFEN_JMSCONFIG_1_0_DTD";
    public static final String FILE_OBNEFEN_KERNEL_1_0_DTD = "OBNEFEN_KERNELMODULES_1_0_DTD";
    public static final String COSNAMING_JNDI_FACTORY = "com.obnefen.eas.naming.ExternalCosNamingContextFactory";
    public static final String FILE_LOG = "LOG";
    public static final String REPOSITORYCACHE_DIR = "REPOSITORYCACHE_DIR";
    public static final String APPREPOSITORY_DIR = "APPREPOSITORY_DIR";
    public static final String PREFERENCES_DIR = "PREFERENCES_DIR";
    public static final String DATABASE_DIR = "DATABASE_DIR";
    public static final String CONFIG_DIR = "CONFIG_DIR";
    public static final String PUBLIC_DIR = "PUBLIC_DIR";
    public static final String DEMO_DATABASE = "DEMO_DATABASE";
    public static final String SERVER_DIR = "SERVER_DIR";
    public static final String DOMAIN_DIR = "DOMAIN_DIR";
        
    private static Map fileMap;

    static 
    {
        log = Category.getInstance(Util.class.getName());
        
        // Check Java version
        
        String javaVer              = System.getProperty("java.version");
        // Splits on dots so that "1.4.2_05" gives major 1, minor 4; a version with no dot, such as
        // "9", gives minor 0.
        String[] javaVerFields      = javaVer.split("\\.");
        int major                   = Integer.parseInt(javaVerFields[0]);
        int minor                   = javaVerFields.length > 1 ? Integer.parseInt(javaVerFields[1]) : 0;
        
        // Old-style versions report major 1 and keep the real release in the minor field, so only
        // 1.0 to 1.3 are refused; any major of 2 or more passes.
        if (major == 1)
        {
            if (minor < 4)
            {
                System.out.println("This version requires JDK 1.4.x or higher - you are currently using: " + javaVer);
                // Exits the whole JVM from a class initializer, so merely touching Util on an
                // older runtime stops the process.
                System.exit(-1);
            }
        }
        else if (major < 1)
        {
            System.out.println("This version requires JDK 1.4.x or higher - you are currently using: " + javaVer);
            System.exit(-1);
        }
        
        // If the install dir property is unset, the path begins with the literal text "null".
        apiClasspath    = new File(System.getProperty(FILE_OBNEFEN_EAS_INSTALL_DIR) + File.separator + "lib" + File.separator + "api.jar").getPath();
        fileMap         = new HashMap();
        // Install dir must be registered first: the DTD entries below resolve their parent through
        // getFile on this key.
        fileMap.put(FILE_OBNEFEN_EAS_INSTALL_DIR, new File(System.getProperty(FILE_OBNEFEN_EAS_INSTALL_DIR)));
        
        // When no client dir is given, it defaults to ".obnefen" under the user's home, and the
        // system property is set so that other code reading it sees the same value.
        if (System.getProperty(FILE_OBNEFEN_EAS_CLIENT_DIR) == null)
        {
            File clientDir  = new File(System.getProperty("user.home"), ".obnefen");
            fileMap.put(FILE_OBNEFEN_EAS_CLIENT_DIR, clientDir);
            System.setProperty(FILE_OBNEFEN_EAS_CLIENT_DIR, clientDir.getPath());
        }
        else
        {
            File clientDir  = new File(System.getProperty(FILE_OBNEFEN_EAS_CLIENT_DIR));
            fileMap.put(FILE_OBNEFEN_EAS_CLIENT_DIR, clientDir);
        }
        
        // DOMAIN_DIR and SERVER_DIR are put in unconditionally, so without a domain property they
        // hold paths starting with "null"; the keys that check for a domain are absent instead and
        // getFile throws for them.
        fileMap.put(DOMAIN_DIR, new File(String.valueOf(System.getProperty(FILE_OBNEFEN_EAS_DOMAIN_DIR))));
        // Server dir is <domain>/servers/<server name>, read from "obnefen.server.name" at
        // class-load time; later changes to that property are not seen.
        fileMap.put(SERVER_DIR, new File(System.getProperty(FILE_OBNEFEN_EAS_DOMAIN_DIR)
                + File.separator + "servers" + File.separator + getServerName()));
        
        // The keystore and the domain-dir key exist only when a domain is set, so client-only
        // processes get IllegalArgumentException from getFile for them.
        if (System.getProperty(FILE_OBNEFEN_EAS_DOMAIN_DIR) != null)
        {
            fileMap.put(FILE_OBNEFEN_EAS_DOMAIN_DIR, new File(System.getProperty(FILE_OBNEFEN_EAS_DOMAIN_DIR)));
            fileMap.put(FILE_OBNEFEN_EAS_KEY_FILE, new File(System.getProperty(FILE_OBNEFEN_EAS_DOMAIN_DIR) + File.separator + "servers" 
                    + File.separator + getServerName() + File.separator + "config", "keystore.jks"));
        }
        
        fileMap.put(FILE_APPLICATION_1_2_DTD,     new File(getFile(FILE_OBNEFEN_EAS_INSTALL_DIR), "lib" + File.separator + "dtd" + File.separator + "application_1_2.dtd"));
        fileMap.put(FILE_EJB_JAR_2_0_DTD,         new File(getFile(FILE_OBNEFEN_EAS_INSTALL_DIR), "lib" + File.separator + "dtd" + File.separator + "ejb-jar_2_0.dtd"));
        fileMap.put(FILE_EJB_JAR_1_1_DTD,         new File(getFile(FILE_OBNEFEN_EAS_INSTALL_DIR), "lib" + File.separator + "dtd" + File.separator + "ejb-jar_1_1.dtd"));
        fileMap.put(FILE_WEB_APP_2_2_DTD,         new File(getFile(FILE_OBNEFEN_EAS_INSTALL_DIR), "lib" + File.separator + "dtd" + File.separator + "web-app_2_2.dtd"));
        fileMap.put(FILE_WEB_APP_2_3_DTD,         new File(getFile(FILE_OBNEFEN_EAS_INSTALL_DIR), "lib" + File.separator + "dtd" + File.separator + "web-app_2_3.dtd"));
        fileMap.put(FILE_OBNEFEN_EJB_JAR_1_0_DTD, new File(getFile(FILE_OBNEFEN_EAS_INSTALL_DIR), "lib" + File.separator + "dtd" + File.separator + "obnefen-ejb-jar_1_0.dtd"));
        fileMap.put(FILE_OBNEFEN_JDBCPOOL_1_0_DTD,new File(getFile(FILE_OBNEFEN_EAS_INSTALL_DIR), "lib" + File.separator + "dtd" + File.separator + "jdbc-pool.dtd"));
        fileMap.put(FILE_OBNEFEN_JMSCONFIG_1_0_DTD, new File(getFile(FILE_OBNEFEN_EAS_INSTALL_DIR), "lib" + File.separator + "dtd" + File.separator + "jms-config.dtd"));
        fileMap.put(FILE_OBNEFEN_KERNEL_1_0_DTD,  new File(getFile(FILE_OBNEFEN_EAS_INSTALL_DIR), "lib" + File.separator + "dtd" + File.separator + "kernel-modules.dtd"));
        
        // APPREPOSITORY_DIR and PREFERENCES_DIR use getFile on the domain key, which is only
        // present inside this same guard, so these lines must stay after the put in the guard
        // above.
        if (System.getProperty(FILE_OBNEFEN_EAS_DOMAIN_DIR) != null)
        {
            fileMap.put(FILE_LOG,                         new File(System.getProperty(FILE_OBNEFEN_EAS_DOMAIN_DIR) + File.separator + "logs" + File.separator + getServerName() + File.separator + "log.xml"));
            fileMap.put(REPOSITORYCACHE_DIR,              new File(System.getProperty(FILE_OBNEFEN_EAS_DOMAIN_DIR) + File.separator + "servers" + File.separator + getServerName() + File.separator + "repo"));
            fileMap.put(APPREPOSITORY_DIR,                new File(getFile(FILE_OBNEFEN_EAS_DOMAIN_DIR), "applicationrepository"));
            fileMap.put(PREFERENCES_DIR,                  new File(getFile(FILE_OBNEFEN_EAS_DOMAIN_DIR), "preferences"));
            fileMap.put(DATABASE_DIR,                     new File(System.getProperty(FILE_OBNEFEN_EAS_DOMAIN_DIR) + File.separator + "servers" + File.separator + getServerName() + File.separator + "db"));
            fileMap.put(CONFIG_DIR,                       new File(System.getProperty(FILE_OBNEFEN_EAS_DOMAIN_DIR) + File.separator + "servers" + File.separator + getServerName() + File.separator + "config"));
            fileMap.put(PUBLIC_DIR,                       new File(System.getProperty(FILE_OBNEFEN_EAS_DOMAIN_DIR) + File.separator + "servers" + File.separator + getServerName() + File.separator + "public"));
            // Example: domain /d and server s1 give /d/servers/s1/db/servers/CloudscapeDB.
            fileMap.put(DEMO_DATABASE,                    new File(System.getProperty(FILE_OBNEFEN_EAS_DOMAIN_DIR) + File.separator + "servers" + File.separator + getServerName() + File.separator + "db" + File.separator + "servers" + File.separator + "CloudscapeDB"));
        }
    }
    
    
    /**
     * No Instansiations
     */
    private Util()
    {
        
    }
    
    /**
     * Returns a file from the fileMap
     * 
     * @param key Key to the file.
     * @return File
     */
    public static File getFile(String key)
    {
        if (fileMap.containsKey(key))
        {
            return (File) fileMap.get(key);
        }
        throw new IllegalArgumentException(key);
    }
    
    /**
     * Returns the server name.
     * 
     * @return  Server Name
     */
    public static String getServerName()
    {
        return(System.getProperty("obnefen.server.name"));
    }
    
    /**
     * Returns the domain name
     * 
     */
    public static String getDomainName()
    {
        return(System.getProperty("obnefen.domain.name"));
    }
    
    
    /**
     * Return the current loadfactor of the server.
     * 
     * @return	Current loadfactor of the server
     */
    public static int getLoadFactor()
    {
        return(Integer.parseInt(System.getProperty("obnefen.server.loadFactor", "100")));
    }
    
    
    /**
     * Returns the name of EAS node
     * 
     */
    public static String getNodeName()
    {
        // An unset or empty property both map to "NO_NODE_NAME", so callers never get null or "".
        String name = System.getProperty("obnefen.node.name", null);
        
        if (name == null || name.length() == 0)
            name = "NO_NODE_NAME";
        
        return name;
    }
    
    /**
     * Gets the domain directory.
     * 
     * @return	The domain directory
     */
    public static File getDomainDir()
    {
        return(getFile(DOMAIN_DIR));
    }
    
    /**
     * Gets the server directory.
     * 
     * @return	The server directory
     */
    public static File getServerDir()
    {
        return(getFile(SERVER_DIR));
    }
    
    /**
     * Gets the repository cache directory
     * 
     * @return	The RepositoryCache directory
     */
    public static File getRepositoryCache()
    {
        return(getFile(REPOSITORYCACHE_DIR));
    }
    
    /**
     * Get the application repository directory.
     * 
     * @return	The Application Repository directory
     */
    public static File getAppRepository()
    {
        return(getFile(APPREPOSITORY_DIR));
    }
    
    /**
     * Gets the preferences dir
     * 
     * @return	The preferences directory
     */
    public static File getPreferencesDir()
    {
        return(getFile(PREFERENCES_DIR));
    }
    
    /**
     * Gets the primary config directory.
     * 
     * @return	The config directory
     */
    public static File getConfigDir()
    {
        return(getFile(CONFIG_DIR));
    }
    
    
    /**
     * Writes the string to standard out.
     * 
     * @param str	Message to print
     */
    public static void verbosePrint(String str)
    {
        System.out.println(str);
    }
    
    /**
     * Tests if this is a production release. If the frist character in the
     * version number is a '#' it is deemed to be a development relase.
     * 
     * @return true if it is a production release, otherwise false
     */
    public static boolean isProductionRelease()
    {
        String version = "4.1.35";
        
        if (version.charAt(0) == '#')
            return false;
        else
            return true;
    }
    
    /**
     * Gets the version number as a string.
     * 
     * @return  The version number
     */
    public static String getVersion()
    {
        String version = "4.1.35";
        
        // Development builds derive a version from the install dir's CVS/Tag file and the build
        // properties, e.g. "devel-<time>-<user>@<host>".
        if (version.charAt(0) == '#')
        {
            StringBuffer res    = new StringBuffer();
            File cvsTag         = new File(System.getProperty(FILE_OBNEFEN_EAS_INSTALL_DIR) + File.separator  + "CVS" + File.separator + "Tag");
            
            if (cvsTag.exists())
            {
                try
                {
                    // The reader is never closed. The first character of the tag line is dropped
                    // before appending.
                    String tag  = new BufferedReader(new InputStreamReader(new FileInputStream(cvsTag))).readLine();
                    
                    if (tag != null)
                    {
                        res.append(tag.substring(1));
                        res.append('-');
                    }
                }
                catch (IOException e)
                {
                }
            }
            else
            {
                res.append("devel-");
            }
            
            res.append(System.getProperty("obnefen.build.time"));
            res.append('-');
            res.append(System.getProperty("obnefen.build.user"));
            res.append('@');
            res.append(System.getProperty("obnefen.build.host"));
            
            return(res.toString());
        }
        else
        {
            return version;
        }
    }
    
    /**
     * The year the of the first copy right.
     * 
     * @return        From year
     */
    public static int getCopyrightFrom()
    {
        return 2000;
    }
    
    /**
     * The year of the last copyright.
     * 
     * @return        To year
     */
    public static int getCopyrightTo()
    {
        return 2009;
    }
    
    /**
     * Gets the server port.
     */
    public static String getServerPort()
    {
        return(System.getProperty("obnefen.server.port", "2121"));
    }
    
    /**
     * Gets the JNDI name of the naming service.
     * @return the naming service JNDI name
     */
    public static String getNamingServiceJNDIName()
    {
        return "namingManager";
    }
    
    /**
     * Returns the provider url for the NamingService of this domain.
     * @return the naming service provider url of this domain.
     */
    
    public static String getNamingServiceProviderURL()
    {
        // The host property may hold a comma-separated list; each entry lacking a port gets the
        // server port. Example: "a,b:3000" with port 2121 gives
        // "eas:iiop//a:2121,b:3000#namingManager".
        String[] hosts = com.obnefen.util.StringUtil.split(getServerHost(),',');
        
        StringBuffer buff = new StringBuffer("eas:iiop//");
        for (int i = 0; i < hosts.length; i++)
        {
            if (i != 0)
            {
                buff.append(',');
            }
            
            if (hosts[i].indexOf((int) ':') == -1)
            {
                hosts[i] = hosts[i] + ":" + getServerPort();
            }
            
            buff.append(hosts[i]);
        }
        
        buff.append("#");
        buff.append(getNamingServiceJNDIName());
        
        return buff.toString();
    }
    
    /**
     * Gets the server host.
     */
    public static String getServerHost()
    {
        String hostname = System.getProperty("obnefen.server.host");
        if (hostname != null)
        {
            return hostname;
        }
        else
        {
            String hostName = getLocalHost();
            // Caches the resolved local host as the server host property, so later calls return
            // the same value even if setLocalHost changes it afterwards.
            System.setProperty("obnefen.server.host", hostName);
            hostname = System.getProperty("obnefen.server.host", hostName);
            return(hostname);
        }
    }
    
    private static String localHost = null; 
    
    public static void setLocalHost(String aLocalHost)
    {
        localHost = aLocalHost;
    }
    
    /**
     * Precedence is the value from setLocalHost, then "obnefen.local.host", then the resolved
     * address of this machine, then 127.0.0.1. The first value found is cached for good.
     */
    public static String getLocalHost()
    {
        if(localHost != null)
            return localHost;
        
        //Allows to hardcode localhost
        localHost = System.getProperty("obnefen.local.host");
        if(localHost != null)
            return localHost;
        
        try
        {
            // Uses the numeric IP address, not the host name.
            localHost = InetAddress.getLocalHost().getHostAddress();
        }
        catch (UnknownHostException e)
        {
            localHost = "127.0.0.1";
        }
        
        return localHost;
    }
    
    /**
     * When creating servers, should the server start on all interfaces
     * 
     * @return      'True' if the server is to accept connections on any interface.
     */
    public static boolean acceptOnAnyInterface()
    {
        return Boolean.getBoolean("obnefen.acceptOnAnyInterface");
    }    

    /**
     * Gets the file list flag from the property 'obnefen.web.showFileLists'
     * 
     * @return	Boolean value
     */
    public static boolean getShowFileListsFlag()
    {
        String value    = System.getProperty("obnefen.web.showFileLists");
        
        if ((value != null) && (value.equalsIgnoreCase("true")))
            return true;
        else
            return false;
    }
    
    
    /**
     * Registers MBean for this EAS server.
     * 
     * @param kernlet				Kernlet
     * @param mBean					MBean
     * @param objectName			MBean Object name
     */
    public static void registerMBean(Kernlet kernlet, Object mBean, String objectName) throws Exception
    {
        BeanContextServices bcs         = (BeanContextServices) kernlet.getBeanContext();
        // The revoke listener ignores revocation, so the MBeanServer obtained here is used even if
        // the service is later withdrawn.
        MBeanServer mBeanServer         = (MBeanServer) bcs.getService(kernlet, kernlet, MBeanServer.class, null, new BeanContextServiceRevokedListener()
        {
            public void serviceRevoked(BeanContextServiceRevokedEvent bcsre)
            {
            }
        });
        
        mBeanServer.registerMBean(mBean, new ObjectName(objectName));
    }
    
    /**
     * Binds an object to a JNDI name.
     */
    public static void jndiBind(Context ctx, String name, Object obj) throws NamingException
    {
        // Walks all but the last name component, looking up each context and creating it when
        // missing, so "a/b/c" binds c inside a/b. Binding fails if the final name is already
        // bound; jndiRebind replaces it instead.
        Name n      = ctx.getNameParser("").parse(name);
        
        while (n.size() > 1)
        {
            String x    = n.get(0);
            
            try
            {
                // A component bound to a non-Context object causes ClassCastException here.
                ctx     = (Context) ctx.lookup(x);
            }
            catch (NameNotFoundException e)
            {
                ctx     = ctx.createSubcontext(x);
            }
            
            n       = n.getSuffix(1);
        }
        
        ctx.bind(n.get(0), obj);
    }
    
    /**
     * Makes a binding between a JNDI name and an object.
     */
    public static void jndiRebind(Context ctx, String name, Object obj) throws NamingException
    {
        Name n  = ctx.getNameParser("").parse(name);
        
        while (n.size() > 1)
        {
            String x    = n.get(0);
            
            try
            {
                ctx = (Context) ctx.lookup(x);
            }
            catch (NameNotFoundException e)
            {
                ctx = ctx.createSubcontext(x);
            }
            
            n   = n.getSuffix(1);
        }
        
        ctx.rebind(n.get(0), obj);
    }
    
    /**
     * Creates a subcontext --- creates intermediate contexts as necessary.
     */
    public static Context jndiCreateContext(Context ctx, String name) throws NamingException
    {
        Name n      = ctx.getNameParser("").parse(name);
        
        while (n.size() > 1)
        {
            String x    = n.get(0);
            
            try
            {
                ctx = (Context) ctx.lookup(x);
            }
            catch (NameNotFoundException e)
            {
                ctx = ctx.createSubcontext(x);
            }
            
            n   = n.getSuffix(1);
        }
        
        // Unlike the bind variants, the last component is created as a new subcontext and fails if
        // it already exists.
        ctx = ctx.createSubcontext(n.get(0));
        
        return ctx;
    }
    
    /**
     * Gets the API classpath as a string.
     * 
     * @return  The API classpath
     */
    public static String getAPIClasspath()
    {
        return apiClasspath;
    }
    
    /**
     * Package-private and not synchronized; set by setWebEdition.
     */
    static boolean webEdition = false;
    
    
    /**
     * Sets to a website edition
     * 
     * @param b true for a web edition
     */
    public static void setWebEdition(boolean b)
    {
        webEdition = b;
    }
    
    /**
     * Tests if this is a web edition
     * 
     * @return	True if it is a web edition, otherwise false
     */
    public static boolean isWebEdition()
    {
        return webEdition;
    }
}
