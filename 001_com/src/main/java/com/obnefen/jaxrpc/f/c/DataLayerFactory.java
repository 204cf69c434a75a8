/*
 * Declares the lookups a data layer factory answers: SEI and service layers by QName, extended SEI
 * layers by class name, and the QName sets on offer. It also chooses which concrete factory to
 * build. Without a WSDL definition, the static methods return a JAX-RPC-only factory. With a
 * definition, they return a composite of WSDL and JAX-RPC factories when the mapping has entries
 * of the relevant kind, and a WSDL-only factory otherwise.
 */
package com.obnefen.jaxrpc.f.c;

import com.obnefen.eas.api.metamodel.JavaWSDLMapping;
import com.obnefen.eas.api.metamodel.WebServiceReference;
import com.obnefen.jaxrpc.f.d.a_2;

import java.util.Map;
import java.util.Set;

import javax.xml.namespace.QName;

/**
 * Factory for the SEI and service interface data layers, built from a WSDL
 * definition and/or a JAX-RPC mapping.
 */
public abstract class DataLayerFactory {
	public abstract SEIDataLayer getSEIDataLayer(QName seiQName);
		
    public abstract Set getSEIQNames();
    
	public abstract ServiceDataLayer getServiceInterfaceDataLayer(QName intefaceQName);
	
	public abstract Set getServiceQNames();

	public abstract ExtendedSEIDataLayer getExtendedSEIDataLayer(String intefaceName);
	
	public abstract ServiceDataLayer getServiceInterfaceDataLayer(QName serviceQName, WebServiceReference reference);
	
	
	/**
	 * Chooses the factory by the mapping's service endpoint interface mappings. For example, a
	 * mapping with two SEI mappings gives a CompositeDataLayerFactory, while a null mapping, or
	 * one with no SEI mappings, gives a WsdlDataLayerFactory.
	 */
	public static DataLayerFactory getDataLayerFactoryForSEI(
        a_2 wsdlDefinition,
	    JavaWSDLMapping JAXRPCMapping,
		Map packageMap,
        com.obnefen.jaxrpc.i.c.a.b TypeNamer)
	{
		// With no WSDL, only the mapping can serve, so it must be non-null here, because the
		// JAX-RPC factory reads its arrays while it is being built. A newly created TypeRegistry
		// is used because there is no definition to take one from.
		if(wsdlDefinition == null) {
			JaxrpcDataLayerFactory jdlf = 
				new JaxrpcDataLayerFactory(wsdlDefinition, 
                                           JAXRPCMapping, 
                                           new com.obnefen.jaxrpc.e.TypeRegistry());
			
			return jdlf;
		}

		a_2 def = wsdlDefinition;
		// The definition's own type registry is shared by the mapper and the JAX-RPC factory.
		com.obnefen.jaxrpc.e.TypeRegistry tr = def.getTypeRepository();
		
		// Built before the branch, so the same mapper goes to the WSDL factory on both paths.
		com.obnefen.jaxrpc.i.c.d.a mapper = 
            new com.obnefen.jaxrpc.i.c.d.a(TypeNamer, 
                                           def, 
                                           packageMap, 
                                           tr, 
                                           JAXRPCMapping);

		// Check whether to use JAXRPC or WSDL..
		if(JAXRPCMapping != null && JAXRPCMapping.getServiceEndpointInterfaceMappings().length != 0) {
			// Combine the WSDL and the JAX-RPC mapping data layers.
			WsdlDataLayerFactory wdlf = 
                new WsdlDataLayerFactory(def, 
                                         packageMap, 
                                         mapper);
			JaxrpcDataLayerFactory jdlf = 
                new JaxrpcDataLayerFactory(def, 
                                           JAXRPCMapping, 
                                           tr);
			
			CompositeDataLayerFactory cdlf = 
                new CompositeDataLayerFactory(wdlf, jdlf);
			
			return cdlf;
		} else {
			// No SEI mappings; use the WSDL alone.
			WsdlDataLayerFactory wdlf = 
                new WsdlDataLayerFactory(def, 
                                         packageMap, 
                                         mapper);
			return wdlf;
		}
	}
	
	/**
	 * Same selection as getDataLayerFactoryForSEI, but keyed on the service interface mappings. A
	 * mapping that has SEI entries but no service interface entries therefore yields a WSDL-only
	 * factory here.
	 */
	public static DataLayerFactory getDataLayerFactoryForServiceInterface(
        a_2 wsdlDefinition,
	    JavaWSDLMapping JAXRPCMapping,
		Map packageMap,
        com.obnefen.jaxrpc.i.c.a.b TypeNamer)
	{
		if(wsdlDefinition == null) {
			JaxrpcDataLayerFactory jdlf = 
				new JaxrpcDataLayerFactory(wsdlDefinition, 
                                           JAXRPCMapping, 
                                           new com.obnefen.jaxrpc.e.TypeRegistry());
			return jdlf;
		}

		a_2 def = wsdlDefinition;
		com.obnefen.jaxrpc.e.TypeRegistry tr = def.getTypeRepository();
		
		com.obnefen.jaxrpc.i.c.d.a mapper = 
            new com.obnefen.jaxrpc.i.c.d.a(TypeNamer, 
                                           def, 
                                           packageMap, 
                                           tr, 
                                           JAXRPCMapping);

		// Check whether to use JAXRPC or WSDL..
		if(JAXRPCMapping != null && JAXRPCMapping.getServiceInterfaceMappings().length != 0) {
			// Combine the WSDL and the JAX-RPC mapping data layers.
			WsdlDataLayerFactory wdlf = 
                new WsdlDataLayerFactory(def, 
                                         packageMap, 
                                         mapper);
			JaxrpcDataLayerFactory jdlf = 
                new JaxrpcDataLayerFactory(def, 
                                           JAXRPCMapping, 
                                           tr);
			
			CompositeDataLayerFactory cdlf = 
                new CompositeDataLayerFactory(wdlf, jdlf);
			return cdlf;
		} else {
			// No service interface mappings; use the WSDL alone.
			WsdlDataLayerFactory wdlf = 
                new WsdlDataLayerFactory(def, 
                                         packageMap, 
                                         mapper);
			return wdlf;
		}
	}
}
