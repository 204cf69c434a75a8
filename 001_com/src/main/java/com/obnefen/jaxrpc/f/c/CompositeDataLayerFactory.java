/*
 * Answers each DataLayerFactory query by asking a WSDL factory and a JAX-RPC factory for the same
 * key and merging their answers. When both return a layer, it wraps them in a combined layer that
 * reads from both; when only one does, that layer is returned as is; when neither does, the result
 * is null. QName listings are the union of both factories' sets. The casts assume each wrapped
 * factory returns its own layer types, such as WsdlSEIDataLayer from the WSDL side.
 */
package com.obnefen.jaxrpc.f.c;

import com.obnefen.eas.api.metamodel.WebServiceReference;

import java.util.HashSet;
import java.util.Set;

import javax.xml.namespace.QName;

/**
 * Data layer implementation that merges the terms found in WSDL and JAXRPC mapping file.
 */
public class CompositeDataLayerFactory extends DataLayerFactory {
	protected WsdlDataLayerFactory wsdlDataLayerFactory;
	protected JaxrpcDataLayerFactory jaxrpcDataLayerFactory;
	
	/**
	 * Constructor.
	 * @param wfl The data layer factory operating on WSDL.
	 * @param jfl The data layer factory operating on the JAX-RPC mapping.
	 */
	public CompositeDataLayerFactory(
		WsdlDataLayerFactory wfl, 
		JaxrpcDataLayerFactory jfl)
	{
		this.wsdlDataLayerFactory = wfl;
		this.jaxrpcDataLayerFactory = jfl;
	}

    /** {@inheritDoc} */
	public Set getSEIQNames() {
		Set wqns = wsdlDataLayerFactory.getSEIQNames();
		Set mqns = jaxrpcDataLayerFactory.getSEIQNames();
		
		// A fresh HashSet, so a port type QName known to both the WSDL and the mapping appears
		// only once, and neither factory's own set is changed.
		Set ret = new HashSet();
		ret.addAll(wqns);
		ret.addAll(mqns);
		
		return ret;		
	}
	
    /** {@inheritDoc} */
	public ExtendedSEIDataLayer getExtendedSEIDataLayer(String fqInterfaceName) {
		// Both lookups use the fully qualified interface class name. The WSDL side matches it
		// against port types' Java interface names, and the JAX-RPC side matches it against the
		// mapping's SEI class names.
		WsdlPortSEIDataLayer wsdlLayer = (WsdlPortSEIDataLayer) wsdlDataLayerFactory.getExtendedSEIDataLayer(fqInterfaceName);
		JaxrpcPortSEIDataLayer jaxrpcLayer = (JaxrpcPortSEIDataLayer) jaxrpcDataLayerFactory.getExtendedSEIDataLayer(fqInterfaceName);
		
		if(wsdlLayer != null && jaxrpcLayer != null) {
			// Two layers, use the combined.
			return new ExtendedSEIDataLayer.Combined(wsdlLayer, jaxrpcLayer);
		}

		// At most one was non-null.
		return (ExtendedSEIDataLayer) (wsdlLayer != null ? wsdlLayer : jaxrpcLayer);
	}

    /** {@inheritDoc} */
	public SEIDataLayer getSEIDataLayer(QName qname) {
		WsdlSEIDataLayer wsdlLayer = (WsdlSEIDataLayer) wsdlDataLayerFactory.getSEIDataLayer(qname);
		JaxrpcSEIDataLayer jaxrpcLayer = (JaxrpcSEIDataLayer) jaxrpcDataLayerFactory.getSEIDataLayer(qname);
		
		return selectSEIDataLayer(wsdlLayer, jaxrpcLayer);				
	}
	
	/**
	 * Shared merge rule for SEI layers: when both are present it returns a CombinedSEIDataLayer,
	 * otherwise the non-null one, or null when both are null.
	 */
	protected SEIDataLayer selectSEIDataLayer(WsdlSEIDataLayer wsdlLayer, JaxrpcSEIDataLayer jaxrpcLayer) {
		if(wsdlLayer != null && jaxrpcLayer != null) {
			// Two layers, use the combined.
			return new CombinedSEIDataLayer(wsdlLayer, jaxrpcLayer);
		}
		
		// At most one was non-null.
		return (SEIDataLayer) (wsdlLayer != null ? wsdlLayer : jaxrpcLayer);
	}			
	
    /** {@inheritDoc} */
	public ServiceDataLayer getServiceInterfaceDataLayer(QName serviceQname, WebServiceReference reference) {
		// The reference is passed unchanged to both factories.
		WsdlServiceInterfaceDataLayer wsdlLayer = (WsdlServiceInterfaceDataLayer) wsdlDataLayerFactory.getServiceInterfaceDataLayer(serviceQname, reference);
		JaxrpcServiceInterfaceDataLayer jaxrpcLayer = (JaxrpcServiceInterfaceDataLayer) jaxrpcDataLayerFactory.getServiceInterfaceDataLayer(serviceQname, reference);
		
		if(wsdlLayer != null && jaxrpcLayer != null) {
			// Two layers, use the combined.
			return new CombinedServiceInterfaceDataLayer(wsdlLayer, jaxrpcLayer);
		} 	
		
		return (ServiceDataLayer) (wsdlLayer != null ? wsdlLayer : jaxrpcLayer);
	}
	
	/** {@inheritDoc} */
	public ServiceDataLayer getServiceInterfaceDataLayer(QName serviceQname) {
		// Same merge as the overload above, but the service layers are built without a
		// WebServiceReference.
		WsdlServiceInterfaceDataLayer wsdlLayer = (WsdlServiceInterfaceDataLayer) wsdlDataLayerFactory.getServiceInterfaceDataLayer(serviceQname);
		JaxrpcServiceInterfaceDataLayer jaxrpcLayer = (JaxrpcServiceInterfaceDataLayer) jaxrpcDataLayerFactory.getServiceInterfaceDataLayer(serviceQname);
		
		if(wsdlLayer != null && jaxrpcLayer != null) {
			// Two layers, use the combined.
			return new CombinedServiceInterfaceDataLayer(wsdlLayer, jaxrpcLayer);
		} 	
		
		return (ServiceDataLayer) (wsdlLayer != null ? wsdlLayer : jaxrpcLayer);
	}
	
	/** {@inheritDoc} */
	public Set getServiceQNames() {
		Set wqns = wsdlDataLayerFactory.getServiceQNames();
		Set mqns = jaxrpcDataLayerFactory.getServiceQNames();
		
		// Copied into a new set for the same reason as in getSEIQNames.
		Set ret = new HashSet();
		ret.addAll(wqns);
		ret.addAll(mqns);
		
		return ret;			
	}
}
