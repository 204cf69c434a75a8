/*
 * Merges a WSDL-based layer and a JAX-RPC mapping-based layer behind one ServiceDataLayer. For the
 * interface name, package and service QName, the mapping's value wins when it is non-null;
 * otherwise the WSDL value is used. The port count and endpoint interfaces come only from the WSDL
 * side. Java port names are looked up in the mapping by the WSDL-derived name. Setters are
 * forwarded to both layers.
 */
package com.obnefen.jaxrpc.f.c;

import com.obnefen.jaxrpc.i.b.a_2;

import javax.xml.namespace.QName;

/**
 * Combines information from both the WSDL and JAX-RPC mapping file sources.
 * 
 *
 */
public class CombinedServiceInterfaceDataLayer implements ServiceDataLayer
{
    
    /**
     * Source of port count, endpoint interfaces and fallback values; must be non-null, since the
     * getters dereference it without checks.
     */
    protected WsdlServiceInterfaceDataLayer wsdlServiceInterfaceDataLayer;
    /**
     * Preferred source for names and QName; also must be non-null.
     */
    protected JaxrpcServiceInterfaceDataLayer jaxrpcServiceInterfaceDataLayer;

    
    /**
     * Both layers are expected to describe the same service, because ports are indexed on the WSDL
     * side and then resolved by name on the mapping side.
     */
    public CombinedServiceInterfaceDataLayer(WsdlServiceInterfaceDataLayer wsdlInfo, JaxrpcServiceInterfaceDataLayer jaxrpcInfo) {
        this.wsdlServiceInterfaceDataLayer = wsdlInfo;
        this.jaxrpcServiceInterfaceDataLayer = jaxrpcInfo;
    }


    public String getServiceInterfaceName()
    {
        String result = jaxrpcServiceInterfaceDataLayer.getServiceInterfaceName();
        if(result != null) return result;
        return wsdlServiceInterfaceDataLayer.getServiceInterfaceName();
    }


    public String getServiceInterfacePackage()
    {
        String result = jaxrpcServiceInterfaceDataLayer.getServiceInterfacePackage();
        if(result != null) return result;
        return wsdlServiceInterfaceDataLayer.getServiceInterfacePackage();
    }


    public int getNumberOfPorts()
    {
        return wsdlServiceInterfaceDataLayer.getNumberOfPorts();
    }


    public String getJavaPortName(int index)
    {
        // Look up the WSDL port name in the JAX-RPC mapping; fall back to the WSDL name
        
        String wsdlPortLocalPart = wsdlServiceInterfaceDataLayer.getJavaPortName(index);
        // For a WSDL port "stockPort", the WSDL layer gives "StockPort", which is compared with
        // each mapping's port name. If nothing matches, the mapping returns null and "StockPort"
        // is returned as is.
        String result = jaxrpcServiceInterfaceDataLayer.getJavaPortName(wsdlPortLocalPart);
        
        if(result != null) return result;
        
        return wsdlPortLocalPart;
    }


    public a_2 getServiceEndpointInterface(int index)
    {
        return wsdlServiceInterfaceDataLayer.getServiceEndpointInterface(index);
    }

    
    /**
     * The WSDL layer is called first, so the wrapped service object is updated even if the mapping
     * layer then throws.
     */
    public void setServiceInterface(a_2 serviceEndpoint)
    {
        wsdlServiceInterfaceDataLayer.setServiceInterface(serviceEndpoint);
        jaxrpcServiceInterfaceDataLayer.setServiceInterface(serviceEndpoint);
    }
    
    
    public void setServiceImpl(com.obnefen.jaxrpc.i.b.JavaClass javaServiceInterfaceImpl)
    {
        wsdlServiceInterfaceDataLayer.setServiceImpl(javaServiceInterfaceImpl);
        jaxrpcServiceInterfaceDataLayer.setServiceImpl(javaServiceInterfaceImpl);
    }


    public QName getServiceQName()
    {
        QName result = jaxrpcServiceInterfaceDataLayer.getServiceQName();
        if(result != null) return result;
        return wsdlServiceInterfaceDataLayer.getServiceQName();
    }
    
}
