/*
 * Serves SEI and service data layers directly from a WSDL definition. Port types and services are
 * found by QName in the definition. Extended SEI layers are found by walking every service's ports
 * for a port type whose Java interface name matches. A lookup whose key the definition lacks
 * returns null, and each SEI layer built receives the namespace-to-package map, the definition's
 * type registry and the mapper.
 */
package com.obnefen.jaxrpc.f.c;

import com.obnefen.eas.api.metamodel.WebServiceReference;
import com.obnefen.jaxrpc.f.d.a_2;

import java.util.Map;
import java.util.Set;

import javax.xml.namespace.QName;

/**
 * Data layer factory operating on a WSDL definition.
 */
public class WsdlDataLayerFactory extends DataLayerFactory {
	protected a_2 wsdlDefinition;
	protected Map ns2Pkg;
	protected com.obnefen.jaxrpc.e.TypeRegistry typeRepos;
	protected com.obnefen.jaxrpc.i.c.d.a typesMapper;

	public WsdlDataLayerFactory(a_2 wsdlDefinition, 
                                Map namespacesToPackages,
                                com.obnefen.jaxrpc.i.c.d.a typesMapper) 
    {
		this.wsdlDefinition = wsdlDefinition;
		this.ns2Pkg = namespacesToPackages;
		// Reads the registry from the definition, so the definition must be non-null.
		this.typeRepos = wsdlDefinition.getTypeRepository();
		this.typesMapper = typesMapper;
	}
	
    /** {@inheritDoc} */
	public Set getSEIQNames() {
		return wsdlDefinition.getPortTypeQNames();      
    }

    /** {@inheritDoc} */
	public ExtendedSEIDataLayer getExtendedSEIDataLayer(String fqClassName) {
		// Services and ports are scanned in order, and the first match returns, so when two ports
		// share an interface, the earlier port is used.
		com.obnefen.jaxrpc.f.d.c[] services = wsdlDefinition.getServices();
		
		for(int i = 0; i < services.length; i++) {
			com.obnefen.jaxrpc.f.d.e[] ports = services[i].getPorts();
			for(int j = 0; j < ports.length; j++) {
				com.obnefen.jaxrpc.f.d.f binding = ports[j].getBinding();
				com.obnefen.jaxrpc.f.d.b portType = binding.getPortType();
		
				String javaInterfaceName = portType.getJavaInterfaceName();
				// equals is called on fqClassName, so a null name throws NullPointerException as
				// soon as any port is reached.
				if(fqClassName.equals(javaInterfaceName)) {						
					return new WsdlPortSEIDataLayer(portType, binding, ports[j], null, ns2Pkg, typeRepos, typesMapper);
				}
			}
		}
		
		return null;
	}

    /** {@inheritDoc} */
	public SEIDataLayer getSEIDataLayer(QName seiPortTypeQName) {
		if(wsdlDefinition.getPortTypeQNames().contains(seiPortTypeQName)) {	  	
	  		com.obnefen.jaxrpc.f.d.b portType = 
                wsdlDefinition.findPortType(seiPortTypeQName);
	  		com.obnefen.jaxrpc.f.d.f binding = null;
	  		com.obnefen.jaxrpc.f.d.e port = null;
	  		com.obnefen.jaxrpc.f.d.c[] services = wsdlDefinition.getServices();
	  		// The last port whose binding uses this port type is taken.
	  		for(int i = 0; i < services.length; i++) {
	  			com.obnefen.jaxrpc.f.d.e[] ports = services[i].getPorts(); 
	  			for(int j = 0; j < ports.length; j++) {
	  				QName seiPortType = ports[j].getBinding().getPortType().getQName();
	  				QName pt = portType.getQName();
	  				if(pt.equals(seiPortType)) {
	  					port = ports[j];
	  				}
	  			}
	  		}
	  		
	  		// When no port uses the port type, the layer is still built, with a null binding.
	  		if(port != null) {
	  			binding = port.getBinding();
	  		}

			return new WsdlSEIDataLayer(portType, binding, null, ns2Pkg, typeRepos, typesMapper);
		}
			
		return null;
	}
	
    /** {@inheritDoc} */
	public ServiceDataLayer getServiceInterfaceDataLayer(QName serviceQName, WebServiceReference reference) {
		// Both overloads check membership in the definition's service QNames before calling
		// findService, so an unknown QName returns null without findService being called.
		if(wsdlDefinition.getServiceQNames().contains(serviceQName)) {	
			com.obnefen.jaxrpc.f.d.c service = wsdlDefinition.findService(serviceQName);
			return new WsdlServiceInterfaceDataLayer(service, null, ns2Pkg, reference);
		}
		
		return null;
	}
	
	/** {@inheritDoc} */
	public ServiceDataLayer getServiceInterfaceDataLayer(QName serviceQName) {
		if(wsdlDefinition.getServiceQNames().contains(serviceQName)) {	
			com.obnefen.jaxrpc.f.d.c service = wsdlDefinition.findService(serviceQName);
			return new WsdlServiceInterfaceDataLayer(service, null, ns2Pkg);
		}
		
		return null;
	}

    /** {@inheritDoc} */
	public Set getServiceQNames() {
		return wsdlDefinition.getServiceQNames();      
	}	
}
