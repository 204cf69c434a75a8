/*
 * Serves SEI and service data layers from a JAX-RPC mapping, using a WSDL definition only to
 * resolve port types and bindings. The constructor indexes the mapping once into three maps, and
 * every later lookup reads only those maps, so entries added to the mapping afterwards are not
 * seen. A lookup whose key has no mapping entry returns null. When the definition is null, the
 * layers are still built, with a null port type and binding.
 */
package com.obnefen.jaxrpc.f.c;

import com.obnefen.eas.api.metamodel.JavaWSDLMapping;
import com.obnefen.eas.api.metamodel.QNameWrapper;
import com.obnefen.eas.api.metamodel.ServiceEndpointInterfaceMapping;
import com.obnefen.eas.api.metamodel.ServiceInterfaceMapping;
import com.obnefen.eas.api.metamodel.WebServiceReference;
import com.obnefen.jaxrpc.f.d.a_2;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.xml.namespace.QName;

import org.apache.log4j.Category;

/**
 * Data layer factory operating on a JAX-RPC mapping, optionally backed by a WSDL definition.
 */
public class JaxrpcDataLayerFactory extends DataLayerFactory {
	/**
	 * Keyed by the WSDL port type QName of each SEI mapping; classNameSEIMappings holds the same
	 * mappings keyed by the SEI class name.
	 */
	protected Map seiMappings = new HashMap();
	protected Map classNameSEIMappings = new HashMap();
	/**
	 * Keyed by the WSDL service QName of each service interface mapping.
	 */
	protected Map serviceInterfaceMappings = new HashMap();
	protected JavaWSDLMapping javaWSDLMapping;
	protected com.obnefen.jaxrpc.e.TypeRegistry typeRepos;
	protected a_2 definition;
	
	private static final Category log = Category.getInstance(JaxrpcDataLayerFactory.class);
	
	public JaxrpcDataLayerFactory(a_2 definition,
								  JavaWSDLMapping javaWSDLMapping, 
								  com.obnefen.jaxrpc.e.TypeRegistry typeRepos) 
	{		
		this.javaWSDLMapping = javaWSDLMapping;
		this.typeRepos = typeRepos;
		this.definition = definition;
		
		// Must run after javaWSDLMapping is set, since init reads it; the mapping must therefore
		// be non-null.
		init();		
	}
	
	protected void init() {
		ServiceEndpointInterfaceMapping[] seis = javaWSDLMapping.getServiceEndpointInterfaceMappings();
		// These are plain HashMap puts: if two SEI mappings share a port type QName or a class
		// name, the later one in the array replaces the earlier one.
		for(int i = 0; i < seis.length; i++) {
			seiMappings.put(seis[i].getWsdlPortType().asQName(), seis[i]);
			classNameSEIMappings.put(seis[i].getServiceEndpointInterface(), seis[i]);			
		}
		
        ServiceInterfaceMapping[] sis = javaWSDLMapping.getServiceInterfaceMappings();
		for(int i = 0; i < sis.length; i++) {
			this.serviceInterfaceMappings.put(sis[i].getWSDLServiceName().asQName(), sis[i]);		
		}
	}
	
	/** {@inheritDoc} */
	public Set getSEIQNames() {
		// The key set is backed by seiMappings rather than copied.
		return seiMappings.keySet();
	}
	
	/** {@inheritDoc} */
	public ExtendedSEIDataLayer getExtendedSEIDataLayer(String fqClassName) {
		// Matched by the exact fully qualified SEI class name. For example, a mapping whose
		// service endpoint interface is a.b.Foo is found only by the string a.b.Foo.
		if(classNameSEIMappings.containsKey(fqClassName)) {
			ServiceEndpointInterfaceMapping sei = (ServiceEndpointInterfaceMapping) classNameSEIMappings.get(fqClassName);
			
			return new JaxrpcPortSEIDataLayer(findPortType(sei),
									   findBinding(sei),
									   sei,
									   typeRepos);
		}
				
		return null;
	}	
	
	/** {@inheritDoc} */
	public SEIDataLayer getSEIDataLayer(QName qname) {		
		if(seiMappings.containsKey(qname)) {
			ServiceEndpointInterfaceMapping sei = (ServiceEndpointInterfaceMapping) seiMappings.get(qname);
			
			return new JaxrpcSEIDataLayer(findPortType(sei),
									   findBinding(sei),
									   sei,
									   typeRepos);
		}
				
		return null;
	}	
	
	/**
	 * Tries to retrieve a binding from the full WSDL definition.
	 * If the WSDL definition is null or the binding is not present, null is returned.
	 */
	protected com.obnefen.jaxrpc.f.d.f findBinding(ServiceEndpointInterfaceMapping sei) {
		if(definition != null) {
			QNameWrapper bindingName = sei.getWsdlBinding();	
			if(bindingName != null) {									
				com.obnefen.jaxrpc.f.d.f binding = definition.findBinding(bindingName.asQName());
				return binding;
			}
		}
		
		return null;
	}
	
	/**
	 * Tries to retrieve a port type from the full WSDL definition.
	 * If the WSDL definition is null or the port type name is not present, null is returned.
	 */
	protected com.obnefen.jaxrpc.f.d.b findPortType(ServiceEndpointInterfaceMapping sei) {
		if(definition != null) {
			QNameWrapper portTypeName = sei.getWsdlPortType();
			if(portTypeName != null) {									
				com.obnefen.jaxrpc.f.d.b portType = definition.findPortType(portTypeName.asQName());
				return portType;
			}
		}
		
		return null;
	}
	
	/** {@inheritDoc} */
	public ServiceDataLayer getServiceInterfaceDataLayer(QName serviceQName, WebServiceReference reference) {
		// This overload passes the reference to the service layer; the overload below builds the
		// layer from the mapping alone.
		if(serviceInterfaceMappings.containsKey(serviceQName)) {
			ServiceInterfaceMapping mapping = (ServiceInterfaceMapping) serviceInterfaceMappings.get(serviceQName);
			JaxrpcServiceInterfaceDataLayer layer = new JaxrpcServiceInterfaceDataLayer(mapping, reference);
			return layer;
		} 
		
		return null;
	}
	
	/** {@inheritDoc} */
	public ServiceDataLayer getServiceInterfaceDataLayer(QName serviceQName) {
		if(serviceInterfaceMappings.containsKey(serviceQName)) {
			ServiceInterfaceMapping mapping = (ServiceInterfaceMapping) serviceInterfaceMappings.get(serviceQName);
			JaxrpcServiceInterfaceDataLayer layer = new JaxrpcServiceInterfaceDataLayer(mapping);
			return layer;
		} 
		
		return null;
	}
	
	/** {@inheritDoc} */
	public Set getServiceQNames() {
		// Like getSEIQNames, this returns the map's own key set.
		return this.serviceInterfaceMappings.keySet(); 
	}
}
