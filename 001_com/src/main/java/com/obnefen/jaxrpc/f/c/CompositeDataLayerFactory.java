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
		// Union of both factories' names in a new set, so changing it leaves the factories
		// untouched.
		Set wqns = wsdlDataLayerFactory.getSEIQNames();
		Set mqns = jaxrpcDataLayerFactory.getSEIQNames();
		
		Set ret = new HashSet();
		ret.addAll(wqns);
		ret.addAll(mqns);
		
		return ret;		
	}
	
    /** {@inheritDoc} */
	public ExtendedSEIDataLayer getExtendedSEIDataLayer(String fqInterfaceName) {
		// These casts assume the WSDL factory returns k and the mapping factory returns l, as the
		// shown ones do. Any other return type fails with ClassCastException.
		k wsdlLayer = (k) wsdlDataLayerFactory.getExtendedSEIDataLayer(fqInterfaceName);
		l jaxrpcLayer = (l) jaxrpcDataLayerFactory.getExtendedSEIDataLayer(fqInterfaceName);
		
		// Only a name known to both sources gets a merged layer. Otherwise the one found is
		// returned, or null when neither knows it.
		if(wsdlLayer != null && jaxrpcLayer != null) {
			// Two layers, use the combined.
			return new m(wsdlLayer, jaxrpcLayer);
		}

		// At most one was non-null.
		return (ExtendedSEIDataLayer) (wsdlLayer != null ? wsdlLayer : jaxrpcLayer);
	}

    /** {@inheritDoc} */
	public n getSEIDataLayer(QName qname) {
		o wsdlLayer = (o) wsdlDataLayerFactory.getSEIDataLayer(qname);
		p jaxrpcLayer = (p) jaxrpcDataLayerFactory.getSEIDataLayer(qname);
		
		return selectSEIDataLayer(wsdlLayer, jaxrpcLayer);				
	}
	
	/**
	 * Same rule for SEI layers: merged when both exist, else whichever is non-null, else null.
	 */
	protected n selectSEIDataLayer(o wsdlLayer, p jaxrpcLayer) {
		if(wsdlLayer != null && jaxrpcLayer != null) {
			// Two layers, use the combined.
			return new q(wsdlLayer, jaxrpcLayer);
		}
		
		// At most one was non-null.
		return (n) (wsdlLayer != null ? wsdlLayer : jaxrpcLayer);
	}			
	
    /** {@inheritDoc} */
	public r getServiceInterfaceDataLayer(QName serviceQname, WebServiceReference reference) {
		s wsdlLayer = (s) wsdlDataLayerFactory.getServiceInterfaceDataLayer(serviceQname, reference);
		t jaxrpcLayer = (t) jaxrpcDataLayerFactory.getServiceInterfaceDataLayer(serviceQname, reference);
		
		// Merged only when both sources know the service. A WebServiceReference is passed to both
		// lookups.
		if(wsdlLayer != null && jaxrpcLayer != null) {
			// Two layers, use the combined.
			return new u(wsdlLayer, jaxrpcLayer);
		} 	
		
		return (r) (wsdlLayer != null ? wsdlLayer : jaxrpcLayer);
	}
	
	/** {@inheritDoc} */
	public r getServiceInterfaceDataLayer(QName serviceQname) {
		s wsdlLayer = (s) wsdlDataLayerFactory.getServiceInterfaceDataLayer(serviceQname);
		t jaxrpcLayer = (t) jaxrpcDataLayerFactory.getServiceInterfaceDataLayer(serviceQname);
		
		if(wsdlLayer != null && jaxrpcLayer != null) {
			// Two layers, use the combined.
			return new u(wsdlLayer, jaxrpcLayer);
		} 	
		
		return (r) (wsdlLayer != null ? wsdlLayer : jaxrpcLayer);
	}
	
	/** {@inheritDoc} */
	public Set getServiceQNames() {
		// Union in a new set, like getSEIQNames.
		Set wqns = wsdlDataLayerFactory.getServiceQNames();
		Set mqns = jaxrpcDataLayerFactory.getServiceQNames();
		
		Set ret = new HashSet();
		ret.addAll(wqns);
		ret.addAll(mqns);
		
		return ret;			
	}
}
