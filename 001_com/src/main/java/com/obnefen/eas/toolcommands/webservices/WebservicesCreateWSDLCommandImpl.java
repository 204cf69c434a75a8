/*
 * Builds a WSDL file from a Java service endpoint interface named by the caller. validate() loads
 * the interface through a directory-aware class loader, checks that it is an interface extending
 * java.rmi.Remote, and stores it in loadedSEIClass. execute() then puts the namespace, location,
 * derived names and package map into wsdlConfigInfo, has WsdlBuilder turn the loaded class into a
 * model, and hands that model to WsdlGenerator to write outputWSDLFile. Exceptions in execute()
 * are printed, not rethrown.
 */
package com.obnefen.eas.toolcommands.webservices;

import com.obnefen.eas.api.l.Qb;
import com.obnefen.eas.toolcommands.AbstractToolCommand;
import com.obnefen.jaxrpc.f.b.a;
import com.obnefen.jaxrpc.f.b.c;
import com.obnefen.jaxrpc.f.d.a_2;
import com.obnefen.util.dir.DirHandleClassLoader;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.xml.namespace.QName;

public class WebservicesCreateWSDLCommandImpl extends AbstractToolCommand implements Qb
{

        /**
         * Java package to XML namespace pairs; every entry is copied into wsdlConfigInfo before
         * the interface is parsed.
         */
        protected Map pkg2NsMap = new HashMap();


        private File outputWSDLFile;

	private String classpath;
	private String inputSEIName;	
	protected Class loadedSEIClass;
	protected String location;
	protected boolean isServiceInterface = false;
	protected String portTypeName;
	protected String bindingName;
	protected String serviceName;
	private String targetNamespace;

	public void execute() throws Exception
	{
		try
		{
            a wsdlConfigInfo = new a();
			a_2 model2Pass = null;
						
			// When isServiceInterface is set, no parsing happens and model2Pass is still null when
			// it reaches the generator.
			if(!isServiceInterface)
			{
				// validate() has already loaded the service endpoint interface
				c parser = new com.obnefen.jaxrpc.f.b.WsdlBuilder();				

                wsdlConfigInfo.setTargetNamespace(getTargetNamespace());
                wsdlConfigInfo.setLocation(getLocation());

				// here we give the runtime names for the ports, bindings and services
                wsdlConfigInfo.setPortTypeName(new QName(getTargetNamespace(), getPortTypeName()));
                wsdlConfigInfo.setBindingName(getBindingName());                
                wsdlConfigInfo.setServiceName(new QName(getTargetNamespace(), getServiceName()));

				for (Iterator iter = pkg2NsMap.keySet().iterator(); iter.hasNext();)
				{
					String pkgName = (String) iter.next();

                    wsdlConfigInfo.addPkg2NSMapping(pkgName, (String) pkg2NsMap.get(pkgName));
				}

                model2Pass = parser.parseClass(getLoadedSEIClass(), wsdlConfigInfo);
			}

			com.obnefen.jaxrpc.i.a_2 generator = new com.obnefen.jaxrpc.i.a.b.WsdlGenerator(model2Pass, getOutputWSDLFile());

			try
			{
				generator.generate();
			} catch (IOException e)
			{
				e.printStackTrace();
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

    public boolean requiresManagementEJB()
    {
        return false;
    }

	public void addPkg2NsMapping(String aJavaPackageName, String aXmlNamespace)
	{
		pkg2NsMap.put(aJavaPackageName, aXmlNamespace);
	}

	public void setClasspath(String aClassPath)
	{
		classpath = aClassPath;
	}

	public void setInputSEIName(String aClassName)
	{
		inputSEIName = aClassName;
	}
	public void setOutputWSDLFile(File output)
	{
		outputWSDLFile = output;
	}

	public void setTargetNamespace(String targetNamespace)
	{
		this.targetNamespace = targetNamespace;
	}
	
	public boolean validate()
	{

		// The loader wraps the thread's context class loader; when no classpath is set, neither it
		// nor the working directory is appended.
		DirHandleClassLoader dhCl = new DirHandleClassLoader(Thread.currentThread().getContextClassLoader());

		if (getClasspath() != null)
		{

			dhCl.appendClasspath(getClasspath());
			dhCl.appendClasspath(System.getProperty("user.dir"));
		}

		try
		{
			// All classes the interface depends on must be reachable through
			// the classpath, or loading fails here.
			loadedSEIClass = Class.forName(inputSEIName, true, dhCl);
		} catch (ClassNotFoundException e)
		{
			getManagementCommandLog().info("Could not load specified service endpoint interface: " + inputSEIName);
			return false;
		}
		
		
		if(!loadedSEIClass.isInterface())
		{
			getManagementCommandLog().info("Specified service endpoint interface: " + inputSEIName + " is not an interface");
			return false;
		}
		
		// The field is static, so the lookup of java.rmi.Remote happens once and is shared by all
		// instances.
		if(remoteInterfaceClass == null)
		{
			try
			{
				remoteInterfaceClass = Class.forName("java.rmi.Remote");
			} catch (ClassNotFoundException e)
			{
				throw new NoClassDefFoundError(e.getMessage());
			}
		}
		// isAssignableFrom accepts interfaces that extend java.rmi.Remote directly or through
		// another interface.
		if(!remoteInterfaceClass.isAssignableFrom(loadedSEIClass)) 
		{
			getManagementCommandLog().info("Specified service endpoint interface is not valid since it does not extend java.rmi.Remote");
			return false;
		}		

		return true;

	}

	public String getClasspath()
	{
		return classpath;
	}

	public Class getLoadedSEIClass()
	{
		return loadedSEIClass;
	}

	public File getOutputWSDLFile()
	{
		return outputWSDLFile;
	}

	public Map getPkg2NsMap()
	{
		return pkg2NsMap;
	}
	
	public String getTargetNamespace()
	{
		// The default is returned, not stored, so a later setTargetNamespace still takes effect;
		// getLocation behaves the same way.
		if(targetNamespace == null)
		{
			return "urn:targetNamespace";
		}
	
		return targetNamespace;
	}

	
	public String getLocation()
	{
		if(location == null)
		{
			return "REPLACE_WITH_ACTUAL_URL";
		}
		return location;
	}
	
	public void setLocation(String location)
	{
		this.location = location;
	}
	
	public void setBindingName(String display)
	{
		this.bindingName = display;
	}
	
	public void setPortTypeName(String display)
	{
		this.portTypeName = display;
	}
	
	public void setServiceName(String display)
	{
		this.serviceName = display;
	}
	
	/**
	 * Requires inputSEIName and caches the result, so setServiceName only takes effect if it is
	 * called before or after this; com.acme.Quote gives lastDotIndex 8 and QuoteService, while a
	 * name with no dot gives -1 + 1 = 0 and keeps the whole name.
	 */
	public String getServiceName()
	{
		if(serviceName == null)
		{
			int lastDotIndex = this.inputSEIName.lastIndexOf(".");
			serviceName = this.inputSEIName.substring(lastDotIndex + 1) + "Service";
		}
		
		return serviceName;		
	}
	
	/**
	 * Same derivation without a suffix, so com.acme.Quote gives Quote.
	 */
	public String getPortTypeName()
	{
		if(portTypeName == null)
		{
			int lastDotIndex = this.inputSEIName.lastIndexOf(".");
			portTypeName = this.inputSEIName.substring(lastDotIndex + 1);
		}
		
		return portTypeName;		
	}

	/**
	 * Same derivation, so com.acme.Quote gives QuoteBinding.
	 */
	public String getBindingName()
	{
		if(bindingName == null)
		{
			int lastDotIndex = this.inputSEIName.lastIndexOf(".");
			bindingName = this.inputSEIName.substring(lastDotIndex + 1) + "Binding";
		}
		
		return bindingName;		
	}
	
	/**
	 * Filled lazily by validate().
	 */
	static Class remoteInterfaceClass;
	
}
