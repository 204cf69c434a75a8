/*
 * Reads a JAX-RPC service interface mapping once at construction. The configured interface class
 * is split into a package and a simple name, and the port mappings are cached. Ports can be
 * resolved by index or by matching a WSDL port name. Setters write fully qualified names into an
 * optional web service reference; without one they do nothing.
 */
package com.obnefen.jaxrpc.f.c;

import com.obnefen.eas.api.metamodel.PortMapping;
import com.obnefen.eas.api.metamodel.ServiceInterfaceMapping;
import com.obnefen.eas.api.metamodel.WebServiceReference;
import com.obnefen.jaxrpc.i.b.a_2;

import javax.xml.namespace.QName;

/**
 * Has the same duck type as {@link com.obnefen.jaxrpc.f.c.WsdlServiceInterfaceDataLayer},
 * but is based on a JAX-RPC service interface mapping. 
 *
 */
public class JaxrpcServiceInterfaceDataLayer implements ServiceDataLayer
{
    
    protected ServiceInterfaceMapping serviceInterfaceMapping;
    /**
     * Set only by the two-argument constructor; when null, both setters are no-ops.
     */
    protected WebServiceReference webServiceRef;
    
    protected String serviceInterfaceName;
    protected String serviceInterfacePackage;
    protected PortMapping[] portMappings;
    
    
    public JaxrpcServiceInterfaceDataLayer(ServiceInterfaceMapping serviceInterface) {
        
        this.serviceInterfaceMapping = serviceInterface;
        
        init();
    }
    
    
    public JaxrpcServiceInterfaceDataLayer(ServiceInterfaceMapping serviceInterface, WebServiceReference swsr) {
        // init() runs inside this(...) before webServiceRef is assigned, which is harmless because
        // init() never reads it.
        this(serviceInterface);
        this.webServiceRef = swsr;
    }

    
    protected void init()
    {
        this.portMappings = serviceInterfaceMapping.getPortMappings();
        
        String fullClass = serviceInterfaceMapping.getServiceInterface();
        
        // For "com.example.StockService" the last dot is at index 11, giving the name
        // "StockService" and the package "com.example". The class name needs at least one dot:
        // with none, lastIndexOf gives -1 and substring(0, -1) throws
        // StringIndexOutOfBoundsException.
        int index = fullClass.lastIndexOf(".");
        serviceInterfaceName = fullClass.substring(index + 1);
        serviceInterfacePackage = fullClass.substring(0, index);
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
        return portMappings.length;
    }


    /**
     * Index must lie in 0 to getNumberOfPorts() - 1, otherwise an ArrayIndexOutOfBoundsException
     * is thrown.
     */
    public String getJavaPortName(int index)
    {
        return portMappings[index].getJavaPortName();
    }


    /**
     * Linear scan with an exact, case-sensitive equals. With duplicate port names, the first
     * mapping wins. Null means no match, which the combined layer treats as "use the WSDL name".
     * portName must be non-null, because equals is called on it.
     */
    public String getJavaPortName(String portName)
    {
        for(int i = 0 ; i < portMappings.length ; i++) {
            if(portName.equals(portMappings[i].getPortName())) {
                return portMappings[i].getJavaPortName();
            }
        }
        return null;
    }


    public a_2 getServiceEndpointInterface(int index)
    {
        // Returns null because endpoint interfaces are not derived from the mapping; the combined
        // layer reads them from the WSDL side instead.
        return null;
    }

    
    public void setServiceInterface(a_2 serviceEndpointInterface)
    {
        if(webServiceRef != null) {
            webServiceRef.setServiceInterface(serviceEndpointInterface.asFullyQualifiedName());
        }
    }
    
    
    public void setServiceImpl(com.obnefen.jaxrpc.i.b.JavaClass javaServiceInterfaceImpl)
    {
        if(webServiceRef != null) {
            webServiceRef.setServiceInterfaceImpl(javaServiceInterfaceImpl.asFullyQualifiedName());
        }
    }


    public QName getServiceQName()
    {
        return serviceInterfaceMapping.getWSDLServiceName().asQName();
    }
    
}
