/*
 * Wraps a WSDL service object and derives, at construction, the service interface package and
 * simple name. These come either from an explicit fully qualified name or from the service QName
 * plus a namespace-to-package map. Ports are cached from the service and exposed by index, with
 * their names capitalised on the first letter. Setters update the wrapped service and, when one
 * was supplied, the web service reference.
 */
package com.obnefen.jaxrpc.f.c;

import com.obnefen.eas.api.metamodel.WebServiceReference;
import com.obnefen.jaxrpc.i.b.a_2;
import com.obnefen.jaxrpc.util.d_2;

import java.util.Map;

import javax.xml.namespace.QName;

import org.apache.log4j.Category;

/**
 * Decorates a WSDLService object from the WSDL with this more user-friendly API.
 * 
 *
 */
public class WsdlServiceInterfaceDataLayer implements ServiceDataLayer
{
	
    private static final Category log = Category.getInstance(com.obnefen.jaxrpc.f.c.WsdlServiceInterfaceDataLayer.class.getName());
    
    
    protected com.obnefen.jaxrpc.f.d.c service;
    protected Map ns2Pkg; // namespace to package map
    protected String siName; // (optional) interface name, e.g. "com.example.ExampleServiceInterface"
    
    // Derived fields:
    
    protected String serviceInterfacePackage;
    protected String serviceInterfaceName;
    protected com.obnefen.jaxrpc.f.d.e[] ports;
    
    /**
     * Optional; only the four-argument constructor sets it, and null skips the reference updates
     * in the setters.
     */
    protected WebServiceReference webServiceRef;
    
    
    public WsdlServiceInterfaceDataLayer(com.obnefen.jaxrpc.f.d.c service, String siName, Map ns2Pkg) {
        
        this.service = service;
        this.siName = siName;
        this.ns2Pkg = ns2Pkg;
        
        init();
    }
    
    
    public WsdlServiceInterfaceDataLayer(com.obnefen.jaxrpc.f.d.c service, String siName, Map ns2Pkg, WebServiceReference swsr) {
        // init() has already run by the time webServiceRef is assigned; it does not depend on it.
        this(service, siName, ns2Pkg);
        this.webServiceRef = swsr;
    }

    
    protected void init()
    {
        // Ports and the QName are read once here; the getters below serve these cached results.
        this.ports  = service.getPorts();
        
        QName qname = service.getQName();

        // Create class name and package
        if(siName != null) {
            
            /* N.B. siName is a fully qualified interface name. The latter half specifies
             * the classname and the first half specifies the package. For example
             * "com.example.ExampleServiceInterface".
             */
            int endOfRawPackage = siName.lastIndexOf(".");
            // With siName "com.example.exampleService" the last dot is at index 11, giving the
            // package "com.example" and the name "ExampleService". The first letter is upper-cased
            // even for an explicit name, and ns2Pkg is never read on this branch.
            serviceInterfacePackage = siName.substring(0, endOfRawPackage);
            
            String rawClassname = siName.substring(endOfRawPackage + 1);
            serviceInterfaceName = upperCaseFirstChar(rawClassname);
            
        } else {
            
            // Without siName, a service QName with local part "stockQuote" yields "StockQuote".
            // The package is looked up by namespace URI, so ns2Pkg must be non-null here.
            String rawClassname = qname.getLocalPart();
            serviceInterfaceName = upperCaseFirstChar(rawClassname);
            
            serviceInterfacePackage = (String) ns2Pkg.get( service.getQName().getNamespaceURI() );
            // A map entry whose value is null is handled the same as a missing entry: the default
            // package is derived from the namespace URI.
            if (serviceInterfacePackage == null)
                serviceInterfacePackage = d_2.makeDefaultPackageMapping( service.getQName().getNamespaceURI() );
        }
    }
    
    
    protected String upperCaseFirstChar(String str)
    {
        // Only the first character changes: "myPort" becomes "MyPort", and "MYPORT" stays the
        // same. str must be non-empty, because substring(0, 1) throws on "".
        String firstChar = str.substring(0, 1);
        String remainder = str.substring(1);
        return firstChar.toUpperCase() + remainder;
    }
    

    
    public String getServiceInterfaceName()
    {
        return serviceInterfaceName;
    }


    public String getServiceInterfacePackage()
    {
        return serviceInterfacePackage;
    }


    public int getNumberOfPorts()
    {
        return ports.length;
    }


    public String getJavaPortName(int index)
    {
        // This capitalised name is what the combined layer uses as both the key into the JAX-RPC
        // mapping and the fallback port name.
        return upperCaseFirstChar( ports[index].getName() );
    }


    public a_2 getServiceEndpointInterface(int index)
    {
        // Taken from the port's binding's port type, so index i here refers to the same port as
        // getJavaPortName(i).
        return ports[index].getBinding().getPortType().getJavaInterface();
    }

    
    public void setServiceInterface(a_2 serviceEndpointInterface)
    {
        // The wrapped service is always updated; the reference receives only the fully qualified
        // name, and only when present.
        service.setServiceInterface(serviceEndpointInterface);
        if(webServiceRef != null) {
            webServiceRef.setServiceInterface(serviceEndpointInterface.asFullyQualifiedName());
        }
    }
    
    
    public void setServiceImpl(com.obnefen.jaxrpc.i.b.JavaClass javaServiceInterfaceImpl)
    {
        service.setServiceInterfaceImpl(javaServiceInterfaceImpl);
        if(webServiceRef != null) {
            webServiceRef.setServiceInterfaceImpl(javaServiceInterfaceImpl.asFullyQualifiedName());
        }
    }

    
    public QName getServiceQName()
    {
        return service.getQName();
    }
    
}
