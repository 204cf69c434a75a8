/*
 * Keeps a map from encoding style URI to TypeMapping, plus a separate default mapping, and ties
 * every mapping it registers or creates to the type registry given at construction. The
 * constructor builds a mapping for the SOAP 1.1 binding and registers it under the first encoding
 * that mapping reports, so a new registry already holds one entry. register accepts a mapping only
 * if the mapping lists the URI among its supported encodings. Registered mappings are cast to the
 * class a to attach the registry, so any other TypeMapping implementation fails there with a
 * ClassCastException.
 */
package com.obnefen.jaxrpc.a.d;

import com.obnefen.jaxrpc.a.RpcRuntimeException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.rpc.encoding.TypeMapping;
import javax.xml.rpc.encoding.TypeMappingRegistry;

public class TypeMappingRegistryImpl implements TypeMappingRegistry {
	/**
	 * Keyed by encoding style URI; registering again under the same URI replaces the earlier
	 * mapping.
	 */
	protected Map typeMappings = new HashMap();
	/**
	 * Only registerDefault sets this; the constructor registers its mapping through register, so
	 * getDefaultTypeMapping returns null until registerDefault is called.
	 */
	protected TypeMapping defaultTypeMapping;
	protected static TypeMappingRegistry instance;
	protected com.obnefen.jaxrpc.e.TypeRegistry typeRepository;

	public TypeMappingRegistryImpl(com.obnefen.jaxrpc.e.TypeRegistry typeRepository) {
		super();
		this.typeRepository = typeRepository;

		//Set up the default TypeMapping using the default
		//supported SOAP encoding
		TypeMapping typeMapping = createTypeMapping();
		String[] encodingStyles = typeMapping.getSupportedEncodings();
		// Only the first supported encoding becomes a key, and because it comes from the mapping
		// itself, the support check in register passes for it.
		register(encodingStyles[0], typeMapping);
	}

	/**
	* This method registers the specified TypeMapping instance with the
	* specified encodingStyleURI.
	*/
	public TypeMapping register(String encodingStyleURI, TypeMapping mapping) {

		if (encodingStyleURI == null) {
			throw new java.lang.IllegalArgumentException("Cannot register a type mapping with encodingStyle: null");
		}
		if (mapping == null) {
			throw new java.lang.IllegalArgumentException("Cannot register null as a type mapping");
		}
		// Matching uses exact String equality, so a URI that differs only by case or a trailing
		// slash is rejected.
		if (!mappingSupportsEncoding(mapping, encodingStyleURI)) {
			throw new RpcRuntimeException("The type mapping: " + mapping.getClass().getName() + " does not support the encodingStyleURI: " + encodingStyleURI);
		}
		((a) mapping).setTypeRepository(typeRepository);
		typeMappings.put(encodingStyleURI, mapping);
		// Returns the mapping just stored, which is the argument itself, not any mapping it
		// replaced.
		return (TypeMapping) typeMappings.get(encodingStyleURI);
	}
	/**
	 * This method set the specified TypeMapping instance as the default TypeMapping
	 */
	public void registerDefault(TypeMapping mapping) {
		if (mapping == null) {
			throw new java.lang.IllegalArgumentException("Cannot register null as default type mapping");
		}
		((a) mapping).setTypeRepository(typeRepository);
		defaultTypeMapping = mapping;
	}
	public TypeMapping getDefaultTypeMapping() {
		return defaultTypeMapping;
	}
	/**
	Return all of the registered encoding style URI's of the
	TypeMapping instances contained within this registry instance.
	@return A String array where each element corresponds to a
	registered encodingStyle URI.
	*/
	public String[] getRegisteredEncodingStyleURIs() {

		// Order follows the HashMap key set and is not stable between runs.
		Object[] uris = typeMappings.keySet().toArray();
		String[] uriStrings = new String[uris.length];
		for (int i = 0; i < uris.length; i++) {
			uriStrings[i] = (String) uris[i];
		}
		return uriStrings;
	}
	public TypeMapping getTypeMapping(String encodingStyleURI) {
		return (TypeMapping) typeMappings.get(encodingStyleURI);
	}
	/**
	* @return a TypeMapping instance that supports the default SOAP encoding.
	*/
	public TypeMapping createTypeMapping() {
		TypeMapping typeMapping = createTypeMapping(com.obnefen.jaxrpc.g.b.SOAP_11);
		((a) typeMapping).setTypeRepository(typeRepository);
		return typeMapping;
	}
	protected TypeMapping createTypeMapping(com.obnefen.jaxrpc.g.b bindingStyle) {
		// The encoding style URI is derived from the binding style, so a mapping built here
		// supports the URI that matches the requested binding.
		com.obnefen.jaxrpc.g.c c = new com.obnefen.jaxrpc.g.c(bindingStyle);
		String style = c.getEncodingStyleURI();
		a tm = new a(style, typeRepository);
		return tm;
	}
	public TypeMapping unregisterTypeMapping(String encodingStyleURI) {
		TypeMapping mapping = null;
		// An unknown URI returns null and leaves the map unchanged.
		if (typeMappings.containsKey(encodingStyleURI)) {
			mapping = (TypeMapping) typeMappings.get(encodingStyleURI);
			typeMappings.remove(encodingStyleURI);
		}
		return mapping;
	}
	public boolean removeTypeMapping(TypeMapping mapping) {

		// Keys are collected first and removed in a second loop, because removing entries while
		// iterating the key set would throw ConcurrentModificationException; one mapping stored
		// under several URIs is removed from each of them.
		List typeMappingsToRemove = new ArrayList();
		for (Iterator i = typeMappings.keySet().iterator(); i.hasNext();) {
			String ns = (String) i.next();
			if (((TypeMapping) typeMappings.get(ns)).equals(mapping)) {
				typeMappingsToRemove.add(ns);
			}
		}
		for (Iterator i = typeMappingsToRemove.iterator(); i.hasNext();) {
			String ns = (String) i.next();
			unregisterTypeMapping(ns);
		}
		return false;
	}
	public void clear() {
	}

	protected boolean mappingSupportsEncoding(TypeMapping mapping, String encodingStyleURI) {

		// Linear scan; a mapping that reports an empty array supports no URI, so it can never be
		// registered.
		String[] supportedEncodings = mapping.getSupportedEncodings();
		for (int i = 0; i < supportedEncodings.length; i++) {
			if (supportedEncodings[i].equals(encodingStyleURI)) {
				return true;
			}
		}
		return false;
	}
}
