/*
 * Boots and runs a client container kernel. run builds the kernel from an XML preferences file,
 * optionally installs a security manager, and executes either a bundle-install command or a
 * class-invoke command under a Subject, mapping exit-status exceptions to the VM exit code.
 * Components arrive through add, and the most recently added ApplicationClientContainer receives
 * invokeApplicationClient and invokeClass calls. shutdown stops and then destroys the kernlets,
 * and a JVM shutdown hook calls it too unless it has already run.
 */
package com.obnefen.eas.client;

import com.obnefen.eas.api.container.ApplicationClientContainer;
import com.obnefen.eas.api.metamodel.ApplicationClient;
import com.obnefen.eas.security.SecurityContext;
import com.obnefen.eas.util.CommandOption;
import com.obnefen.eas.util.Util;
import com.obnefen.kernlet.DefaultKernel;
import com.obnefen.kernlet.KernelClassLoader;
import com.obnefen.kernlet.PreferencesBasedKernelLoader;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.InvocationTargetException;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;

import javax.management.j2ee.Management;
import javax.management.j2ee.ManagementHome;
import javax.naming.InitialContext;
import javax.rmi.PortableRemoteObject;
import javax.security.auth.Subject;

import org.apache.log4j.Category;

public class ClientKernel extends DefaultKernel
{
    /**
     * Assigned in the second static block, which completes before any constructor can use it.
     */
    private static final Category log;
    /**
     * Set at the start of shutdown so the shutdown hook skips a second stop and destroy.
     */
    boolean kernelDown = false;
    protected KernelClassLoader moduleClassLoader;
    protected ApplicationClientContainer clientContainer;
    protected com.obnefen.eas.util.c securityManager;
    protected ApplicationClient appClient;
    /**
     * Handed to each command by executeCommand.
     */
    protected String[] clientArguments;
    protected static CommandOption[] options;
    /**
     * Created empty on the first executeCommand and reused for every later command.
     */
    protected Subject subject;
    protected Management managementEJB;

    static 
    {
        // Option table returned by getOptions; bundle and class carry an argument placeholder, the
        // three flags do not.
        options = new CommandOption[] {
                new CommandOption("bundle",  1, null, (int) 'b', "<bundle>", 
                        "Specify client bundle",
                        "Specify client bundle. This is the normal way of invokation"),
                new CommandOption("class",   1, null, (int) 'c', "<class>",
                        "Specify client class",
                        "Specify client class in which to invoke the main method. This is not generally supported"),
                new CommandOption("noexit",  0, null, (int) 'e', null, 
                        "ClientContainer should not invoke System.exit() at end of client Main",
                        null),
                new CommandOption("disallowexit",  0, null, (int) 'd', null, 
                        "Disallow VM exit from user code",
                        null),
                new CommandOption("help",    0, null, (int) 'h', null,
                        "Print usage help",
                        null )
                
        };
    }    
    
	public ClientKernel() 
	{
		com.obnefen.util.f.setRunningAsClientContainer(true);
	    
		setName("J2EE Client Kernel");
		// A failure to register the hook is only logged, so the kernel is still built, but a VM
		// exit then triggers no shutdown.
		try {
			Runtime.getRuntime().addShutdownHook(new ShutdownHook(this));
		} catch (Exception e) {
			log.error("Unable to add shutdown hook", e);
		}
	}

	static class ShutdownHook extends Thread
	{
		final ClientKernel kernel;
		
		ShutdownHook(ClientKernel kernel)
		{
			this.kernel = kernel;
		}
		
		public void run()
		{
			if (!kernel.kernelDown)
			{
				// Passes false because calling System.exit from inside a shutdown hook would block
				// the exiting VM.
				kernel.shutdown(false,0);
			}
		}
	}	
	
	public void shutdown(boolean exitVm, int exitStatus)
	{
		// Flag first, so the hook that fires during this method's own System.exit sees it and
		// returns at once.
		kernelDown = true;
		
		if (log.isDebugEnabled()) {
			log.debug("Shutdown...");
		}

		// stop and destroy each have their own try block, so a failure while stopping still lets
		// destroy run.
		try {
			if (log.isDebugEnabled()) {
				log.debug("Stopping kernlets");
			}
			
			stop();
		} catch (Exception e) {
			log.error("shutdown", e);
		}
		
		try {
			if (log.isDebugEnabled()) {
				log.debug("Destroying kernlets");
			}	
			
			destroy();
		} catch (Exception e) {
			log.error("shutdown", e);
		}
		
		if (log.isDebugEnabled()) {
			log.debug("Client Container is down");
		}
		
		if (exitVm) {
			if (log.isDebugEnabled()) {
				log.debug("Exit");
			}
			
			System.exit(exitStatus);
		}
	}
	

	static
	{
	    log = Category.getInstance(ClientKernel.class);
	}

	static String getSynopsis()
	{
		return "client <options>";
	}
	
	static String getDescription()
	{
		return "Start client container. The client container hosts &j2ee; client applications. The client container should normally be supplied with a client bundle file (.tda file) which is the output from the eas deploy command.";
	}
	
	static CommandOption[] getOptions()
	{
		return options;
	}
    
	/** After adding a thing this thing checks if it is a client container and will become the client container if that is the case 
	 * 
	 * @see com.obnefen.kernlet.DefaultKernel#add(java.lang.Object)
	 */
	public boolean add(Object object)
	{
		boolean res;
        
	    // Only a successful super.add records the container, and a later container replaces an
	    // earlier one.
	    res = super.add(object);
	    
	    if (res)
	    {
		    if (object instanceof ApplicationClientContainer)
		    {
		        clientContainer = (ApplicationClientContainer) object;
		    }	    
	    }
	    
	    return res;
	}
    
	public void invokeApplicationClient(ApplicationClient appClient, String[] arguments) throws Exception
	{
	    // Uses the container recorded by add; until one is added the field is null.
	    clientContainer.invokeApplicationClient(appClient, arguments);
	}
	
	public void invokeClass(Class clazz, String[] arguments) throws Exception
	{
	    clientContainer.invokeClass(clazz, arguments);
	}
	
	public void executeCommand(final e command) throws Exception
	{
	    // Every command gets this kernel and the kernel's arguments, replacing any arguments set
	    // on the command beforehand.
	    command.setClientKernel(this);
        command.setClientArguments(clientArguments);
        
	    if (subject == null)
	    {
	    	subject = new Subject();
	    }
	    
        try
        {
	        // command.execute runs as the subject; any exception it throws comes back wrapped in
	        // PrivilegedActionException.
	        SecurityContext.doAs(subject, new PrivilegedExceptionAction()
	        {
	            public Object run() throws Exception
	            {
	                command.execute();
	                return null;
	            }
	        });
        }
        catch (PrivilegedActionException e)
        {
        	// Unwrapping rethrows the command's own exception, so run can catch
        	// InvocationTargetException and exit-status exceptions directly.
        	throw e.getException();	
        }
	}
	
	public ClassLoader getModuleClassLoader()
	{
	    return moduleClassLoader;
	}
	
	/**
	 * The JNDI name comes from the obnefen.mejb system property, defaulting to ejb/mgmt/MEJB. The
	 * first created bean is cached, and later calls skip the lookup.
	 */
	public Management createManagementEJB() throws Exception
	{
	    if (managementEJB != null)
	    {
	        return managementEJB;
	    }
	    
        Object obj = new InitialContext().lookup(System.getProperty("obnefen.mejb", "ejb/mgmt/MEJB"));
        // narrow converts the lookup result to the home interface, as RMI-IIOP requires, before
        // create is called.
        Object home = PortableRemoteObject.narrow(obj, ManagementHome.class);
        managementEJB = ((ManagementHome) home).create();
        
        return managementEJB;
	}
	
	public void setClientArguments(String[] clientArguments)
	{
	    this.clientArguments = clientArguments;
	}
	

	public static void printBanner() {
	    
		print("--------------------------------------------------------------------------------------");
		print("| Acme J2EE Client Container");
		print("| Copyright (C) " + Util.getCopyrightFrom() + "-" + Util.getCopyrightTo() + " by Acme Software");
		print("--------------------------------------------------------------------------------------");
	}
	
	public static String getUsage()
	{
	    return
	        "eas client <options>\n"+
	        "options:\n"+
	        "\t-bundle <client-bundle>   \tSpecify client bundle\n"+
	        "\t-noexit                   \tClient container does not call System.exit() at end of main\n"+
	        "\t-disallowexit             \tClient class to invoke main method\n"+
	        "\t-class                    \tClient container does not exit at end of main\n"+
	        "\t-help                     \tPrint this\n";	      
	}
		
	public static void printUsage()
	{
	    String usage = getUsage();
	    
	    print(usage);
	}
	
	public static void print(String str)
	{
	    System.out.println(str);
	}	
	
	public static ClientKernel createClientKernel() throws Exception
	{
	    ClientKernel kernel = null;
	    
	    if (kernel == null)
		{
	        // Always loads from preferences; the loaded kernel is initialized and started before
	        // it is returned.
	        kernel = loadKernelFromPreferences();
		}
	    
	    kernel.init();
	    kernel.start();	    	    
	    
	    return kernel;
	}
	
	public void initSecurityManager(boolean disallowExitVM)
	{
        // Boolean.getBoolean is true only when that system property equals "true", ignoring case;
        // otherwise no manager is installed and securityManager stays null.
        if (Boolean.getBoolean("obnefen.security.client.securitymanager.enable"))
        {
            securityManager = new com.obnefen.eas.util.c();
            
			securityManager.setAllowVMExit(disallowExitVM);
			// This refusal is lifted in run's finally block so the previous manager can be
			// reinstated.
			securityManager.setAllowSetSecurityManager(false);
	        
			System.setSecurityManager(securityManager);
        }
	}
	

	
	public static void run(String bundleFilename, String className, File inflateDir, boolean disallowExitVM, boolean exit, String[] clientArguments) throws Exception
	{
        SecurityManager oldsm;
		ClientKernel kernel;
		int res;
		
		kernel = null;
		res = 0;

        // If creating the kernel fails, the error is logged, the VM exits when exit is set, and
        // nothing else runs.
        try
		{
        	kernel = createClientKernel();
        }
        catch (Exception e)
        {
            log.error("Failed to initalize client container: " + e);
            
            if (log.isDebugEnabled())
            {
                log.debug("Failed to initalize client container", e);
            }
            
            if (exit)
            {
            	System.exit(res);
            }
        
        	return;
        }

	    if (bundleFilename != null)
	    {
	    	File bundle = new File(bundleFilename);
	    	// A missing bundle ends the VM with status 1 here, regardless of the exit flag.
	    	bundle = bundle.getAbsoluteFile();
	    	
	    	if (!bundle.exists())
	    	{
	            log.error("Client bundle " + bundle + " does not exist");
	            System.exit(1);
	    	}
	    }
            	
		kernel.setClientArguments(clientArguments);
		
        // Saved so the finally block can put back whatever manager was active before
        // initSecurityManager.
        oldsm = System.getSecurityManager();
        
        kernel.initSecurityManager(disallowExitVM);
        
        try
		{
		    // A bundle takes precedence over a class name; with neither, no command runs and res
		    // stays 0.
		    if (bundleFilename != null)
		    {
		        i installClientBundleCommand = new i();
		        
		        installClientBundleCommand.setBundleFilename(bundleFilename);
		        installClientBundleCommand.setInflateDir(inflateDir);
		        installClientBundleCommand.setClientArguments(kernel.clientArguments);
		    
		        kernel.executeCommand(installClientBundleCommand);
		    }
		    else if (className != null)
		    {
		        j invokeClassCommand = new j();
		        
		        invokeClassCommand.setArguments(kernel.clientArguments);
		        invokeClassCommand.setClassname(className);
		    
		        kernel.executeCommand(invokeClassCommand);
		    }	           
			
		}
        catch (InvocationTargetException e)
        {
            // An exit-status exception thrown by client code can arrive wrapped; its status
            // becomes the exit code, and anything else is logged with res left at 0.
            if (e.getTargetException() instanceof com.obnefen.eas.util.d)
            {
               res = ((com.obnefen.eas.util.d) e.getTargetException()).getExitStatus();
            }
            else
            {
        		log.error("Invoking client", e);
            }
        }
		catch (com.obnefen.eas.util.d e)
		{
			res = e.getExitStatus();
		}
		catch (Throwable e)
		{
			log.error("Invoking client", e);
		}
		finally 
		{
		    // Null when initSecurityManager installed nothing.
		    if (kernel.securityManager != null)
		    {
		        kernel.securityManager.setAllowSetSecurityManager(true);
		    }

		    System.setSecurityManager(oldsm);
		    
		    // The VM exit happens only here in finally, after the old security manager is
		    // restored, using res from the outcome above.
		    if (exit)
			{
				System.exit(res);
			}
		}
	}	
	
    
	static ClientKernel loadKernelFromPreferences() throws Exception 
    {
        // Set before importPreferences so the imported preferences go through the memory-based
        // factory class named here.
        System.setProperty("obnefen.prefs.factory", 
            "com.obnefen.eas.util.prefs.MemoryBasedObnefenPreferencesFactory");
        
		FileInputStream fis = null;
		BufferedInputStream bis = null;
        
        try
        { 
            File f = new File(Util.getFile("obnefen.domain.dir"), "client-config");
            f = new File(f, "client-container-preferences.xml");

            String configFilename;
            
            // A per-domain file under obnefen.domain.dir/client-config wins; otherwise the
            // template under obnefen.install.dir/config/templates/client-config is read.
            if (f.exists())
            {
                configFilename = f.getPath();
            }
            else
            {
                // Use the client-config template as the default
                configFilename = System.getProperty("obnefen.install.dir") + File.separator
                    + "config" + File.separator + "templates" + File.separator
                    + "client-config" + File.separator
                    + "client-container-preferences.xml";
            }
           
            fis = new FileInputStream(configFilename);
            bis = new BufferedInputStream(fis);

            com.obnefen.eas.util.prefs.c.importPreferences(bis);

            // The imported preferences describe the kernel under node
            // com.obnefen.eas/clientcontainer, and the loaded object is cast to ClientKernel.
            return (ClientKernel) PreferencesBasedKernelLoader.load(
                "com.obnefen.eas/clientcontainer");
        } 
        finally 
        {
            // Both streams are closed and close errors are ignored, so a failed close cannot mask
            // the load result or its exception.
            if (bis != null) 
			{
                try 
				{
                    bis.close();
                } catch(Exception e) {}
            }
            if (fis != null) 
			{
                try 
				{
                    fis.close();
                } catch(Exception e) {}
            }
        }
    }	
	
}
